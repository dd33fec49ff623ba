package com.cocos.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cocos.game.R;

public class PrivacyPolicyDialog extends Dialog {
    private static final String PREFS_NAME = "PrivacyPrefs";
    private static final String PRIVACY_AGREED_KEY = "privacy_agreed";

    private final Activity _context;
    private final OnPrivacyAgreementListener _listener;

    public interface OnPrivacyAgreementListener {
        void onAgreed();
        void onDisagreed();
    }

    public PrivacyPolicyDialog(Activity context, OnPrivacyAgreementListener listener) {
        super(context);
        this._context = context;
        this._listener = listener;
    }

    /**
     * 检查用户是否已同意隐私政策
     */
    public static boolean hasAgreedPrivacy(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so a user who was never asked counts as not agreed.
        return prefs.getBoolean(PRIVACY_AGREED_KEY, false);
    }

    /**
     * 保存用户的隐私政策同意状态
     */
    private void saveAgreementStatus(boolean agreed) {
        SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PRIVACY_AGREED_KEY, agreed).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView; Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.privacy_policy_dialog);
        // Back and outside taps cannot close the dialog, so the user must press one of the two
        // buttons.
        setCancelable(false);

        // 设置窗口透明背景
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show
            // through.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        initViews();
    }

    private void initViews() {
        TextView contentText = findViewById(R.id.privacy_content);
        Button agreeBtn = findViewById(R.id.privacy_agree);
        Button disagreeBtn = findViewById(R.id.privacy_disagree);

        // 设置隐私政策内容
        String baseContent = "<b>尊敬的用户，您好！</b><br><br>" +
                "欢迎您使用由示例工作室（以下统称“我们”或“朵拉的露营餐车”）及关联公司提供的产品和/或服务，请您在开始使用朵拉的露营餐车产品及服务之前，请您充分阅读并理解";
        String protocol = "<a href=\"https://docs.studio.example/protocol/user_services.html\">《用户协议》</a>"
                + "和<a href=\"https://docs.studio.example/protocol/user_privacy.html\">《隐私政策》</a>各条。<br><br>";
        String content = baseContent + protocol + 
                "1、在您使用朵拉的露营餐车的过程中，我们会根据合法、正当、必要的原则收集您的信息（设备信息、操作记录、存储信息等）。<br><br>" +
                "2、我们将在中华人民共和国境内运营过程中收集和产生的个人信息存储于境内，不会将上述信息传输至境外。我们仅在为实现服务目的所必需的期间内保留您的个人信息。超出必要期限后，我们将对您的个人信息进行删除或匿名化处理，但法律法规另有规定的除外。<br><br>" +
                "3、在您同意朵拉的露营餐车隐私政策后，我们将进行SDK的初始化工作，会收集您的备型号、AndroidID、Mac地址、IMEI和应用安装列表，已保障APP的正常数据统计和安全风控。<br><br>" +
                "4、我们非常重视您对个人信息的关注，并尽全力保护您对于您个人信息访问、更正、删除以及撤回同意的权利，以使您拥有充分的能力保障您的隐私和安全。<br><br>" +
                "5、基于您的明示授权，我们可能会申请开启您的电话权限进行广告投放及广告监测归因、反作弊，我们可能会申请开启您的位置权限进行广告定向投放及广告反作弊，我们可能会申请开启您的获取应用软件列表权限根据应用软件列表情况进行广告投放及反作弊，您有权拒绝或取消授权。<br><br>" +
                "6、您可以阅读完整版的隐私保护政策了解我们申请使用相关权限的情况，以及对您个人隐私的保护措施。";

        // FROM_HTML_MODE_COMPACT needs API level 24 or above.
        contentText.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        // Without this movement method the two agreement links render but cannot be tapped.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is saved before the listener runs. apply() updates the in-memory
                // preferences at once, so hasAgreedPrivacy already sees it inside onAgreed.
                saveAgreementStatus(true);
                dismiss();
                if (_listener != null) {
                    _listener.onAgreed();
                }
            }
        });

        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusal is stored as false, so hasAgreedPrivacy stays false and the dialog can
                // be shown again.
                saveAgreementStatus(false);
                dismiss();
                if (_listener != null) {
                    _listener.onDisagreed();
                }
            }
        });
    }
}
