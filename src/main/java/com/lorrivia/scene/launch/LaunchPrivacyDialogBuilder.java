/*
 * Privacy dialog for the first launch: a QMUI message dialog whose body is scrollable text in
 * which the service-agreement and privacy-policy titles become tappable links. onCreateContent
 * builds the text view and getContentSpan marks the links. Each link looks up its URL in
 * DbConfigManager when tapped and opens it through the router, as the matching About rows do. On a
 * first launch, this dialog shows before requestAllConfig runs, so the links use whatever config
 * is already stored.
 */
package com.lorrivia.scene.launch;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.utils.Utils;
import com.qmuiteam.qmui.skin.QMUISkinHelper;
import com.qmuiteam.qmui.skin.QMUISkinValueBuilder;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

public class LaunchPrivacyDialogBuilder extends QMUIDialog.MessageDialogBuilder {
    public LaunchPrivacyDialogBuilder(Context context) {
        super(context);
    }

    @Override
    protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
        QMUISpanTouchFixTextView textView = new QMUISpanTouchFixTextView(context);
        assignMessageTvWithAttr(textView, hasTitle(), R.attr.qmui_dialog_message_content_style);
        textView.setGravity(Gravity.START);
        // Top padding is set to zero while the left, right and bottom padding that the message
        // style assigned are kept.
        textView.setPadding(textView.getPaddingLeft(), 0, textView.getPaddingRight(), textView.getPaddingBottom());
        textView.setText(getContentSpan());
        // Without a LinkMovementMethod, taps on the text would never reach the ClickableSpan
        // onClick methods.
        textView.setMovementMethod(new LinkMovementMethod());
        // The skin builder comes from a pool, so it is released once its text color has been
        // applied to the view.
        QMUISkinValueBuilder builder = QMUISkinValueBuilder.acquire();
        builder.textColor(R.attr.qmui_skin_support_dialog_message_text_color);
        QMUISkinHelper.setSkinValue(textView, builder);
        QMUISkinValueBuilder.release(builder);
        return wrapWithScroll(textView);
    }

    private Spanned getContentSpan() {
        String content = Utils.RESOURCE().getString(R.string.launch_privacy_dialog_content);
        SpannableString spannableString = new SpannableString(content);
        String service = Utils.RESOURCE().getString(R.string.about_service);
        // lastIndexOf picks the last occurrence of the title. If the content lacks the title (-1),
        // no link is added. Example: a 6-character title found at index 20 gets a span from 20 to
        // 26, with the end exclusive.
        int serviceIndex = content.lastIndexOf(service);
        if (serviceIndex >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    String url = DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_SERVICE);
                    Utils.ROUTER().build(url).navigation();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Only the color is set and super is not called, so the link shows in the
                    // primary color without ClickableSpan's default underline.
                    ds.setColor(Utils.RESOURCE().getColor(R.color.colorPrimary));
                }
            }, serviceIndex, serviceIndex + service.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String privacy = Utils.RESOURCE().getString(R.string.about_privacy);
        int privacyIndex = content.lastIndexOf(privacy);
        if (privacyIndex >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    String url = DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_AGREEMENT);
                    Utils.ROUTER().build(url).navigation();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Utils.RESOURCE().getColor(R.color.colorPrimary));
                }
            }, privacyIndex, privacyIndex + privacy.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
