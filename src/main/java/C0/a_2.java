package C0;

import com.cocos.game.R;

/**
 * Renamed R.id class used by PrivacyPolicyDialog: the views of its layout.
 */
public final class a_2 {
    /** The agree (同意) button. */
    public static final int a = R.id.privacy_agree;
    /** The disagree (不同意) button. */
    public static final int b = R.id.privacy_disagree;
    /** The TextView holding the policy text. */
    public static final int c = R.id.privacy_content;
}
