package C0;

import com.cocos.game.R;

/**
 * Renamed R.layout class used by PrivacyPolicyDialog.
 */
public final class b_2 {
    /** The privacy policy dialog layout. */
    public static final int a = R.layout.privacy_policy_dialog;
}
