/*
 * Note is a DriveFile with a Cnd holding its content, tag words, per-tag weightings, urls and a
 * type code. Cnd is an inner class, so a Cnd needs an enclosing Note, as in new Note().new Cnd().
 */
package couk.cleverthinking.cnw.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Note extends DriveFile implements Serializable{

	private static final long serialVersionUID = -6944974375336675053L;

	public class Cnd implements Serializable {
		public String content;
		public List<String> tagwords = new ArrayList<String>();
		public List<String> urls = new ArrayList<String>();
		public HashMap<String, Long> si = new HashMap<String, Long>();
		
		/**
		 * Starts as 'X' until a type code is set.
		 */
		public char noteType = 'X'; //NT_* constants
	}

	public Cnd cnd = new Cnd();
}
