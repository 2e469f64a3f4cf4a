/* Stand-in for the JPush client SDK (cn.jiguang.sdk:jpush, not served by Maven Central): the result of a tag or
 * alias operation, as handed to JPushMessageReceiver. */
package cn.jpush.android.api;

import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushMessage {

    /** Values of getOperation(). */
    public static final String OPERATION_TAGS = "tags";
    public static final String OPERATION_ALIAS = "alias";

    private static final String EXTRA_OPERATION = "cn.jpush.android.standin.OPERATION";
    private static final String EXTRA_SEQUENCE = "cn.jpush.android.standin.SEQUENCE";
    private static final String EXTRA_ERROR_CODE = "cn.jpush.android.standin.ERROR_CODE";
    private static final String EXTRA_ALIAS = "cn.jpush.android.standin.ALIAS";
    private static final String EXTRA_TAGS = "cn.jpush.android.standin.TAGS";

    private String operation;
    private int sequence;
    private int errorCode;
    private String alias;
    private Set<String> tags;

    JPushMessage(String operation, int sequence, int errorCode) {
        this.operation = operation;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    /** Which operation this answers: OPERATION_TAGS or OPERATION_ALIAS; null if the intent held none. */
    public String getOperation() {
        return operation;
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    void setTags(Set<String> tags) {
        this.tags = tags;
    }

    void writeTo(Intent intent) {
        intent.putExtra(EXTRA_OPERATION, operation);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        if (alias != null) {
            intent.putExtra(EXTRA_ALIAS, alias);
        }
        if (tags != null) {
            intent.putExtra(EXTRA_TAGS, tags.toArray(new String[tags.size()]));
        }
    }

    /** Reads back a result written by the push service stand-in. */
    public static JPushMessage fromIntent(Intent intent) {
        JPushMessage message = new JPushMessage(intent.getStringExtra(EXTRA_OPERATION),
                intent.getIntExtra(EXTRA_SEQUENCE, 0), intent.getIntExtra(EXTRA_ERROR_CODE, 0));
        message.alias = intent.getStringExtra(EXTRA_ALIAS);
        String[] tags = intent.getStringArrayExtra(EXTRA_TAGS);
        if (tags != null) {
            message.tags = new LinkedHashSet<String>(Arrays.asList(tags));
        }
        return message;
    }

    @Override
    public String toString() {
        return "JPushMessage{operation=" + operation + ", sequence=" + sequence + ", errorCode=" + errorCode
                + ", alias=" + alias + ", tags=" + tags + "}";
    }
}
