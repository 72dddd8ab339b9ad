/*
 * Carries a sync-phase command and optional string data; neither constructor sets src, so it stays
 * null unless assigned.
 */
package couk.cleverthinking.cn6.app;

public class EventBusMessage {
    public enum Cmds {
        SYNC_COMPLETE, SYNC_START, SYNC_INTERMEDIATE
    }
    public Cmds cmd;
    public String src;
    public String data;
    public EventBusMessage(Cmds cmd, String data) {
        this.cmd = cmd;
        this.data = data;
    }
    public EventBusMessage(Cmds cmd) {
        this.cmd = cmd;
    }
}
