package couk.cleverthinking.cn6.gcm;

/**
 * A GCM push request (serialised with Gson as the body posted to the push
 * endpoint) and the registration server's answer (all of an account's
 * registration ids).
 */
public class GCMessage {

	private String[] registration_ids;
	private String collapse_key;
	private Object data;

	public String[] getRegistration_ids() {
		return registration_ids;
	}

	public void setRegistration_ids(String[] registration_ids) {
		this.registration_ids = registration_ids;
	}

	public void setCollapse_key(String collapse_key) {
		this.collapse_key = collapse_key;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Data of a "new registration" message: the receiving device finds these
	 * fields as the intent's extras "cmd", "reg" and "oldReg".
	 */
	public static class NewRegMessage {
		public String cmd = "NEWREG";
		public String reg;
		public String oldReg;

		public NewRegMessage(String reg, String oldReg) {
			this.reg = reg;
			this.oldReg = oldReg;
		}
	}
}
