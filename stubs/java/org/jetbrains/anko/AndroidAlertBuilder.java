// Stand-in for the Anko library (org.jetbrains.anko.AndroidAlertBuilder), written from this app's calls.
package org.jetbrains.anko;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** AlertBuilder over Android's own AlertDialog.Builder; a button click runs its handler (the dialog then closes). */
public class AndroidAlertBuilder implements AlertBuilder<DialogInterface> {

    private final AlertDialog.Builder builder;
    private CharSequence title;
    private int titleResource;
    private CharSequence message;
    private int messageResource;
    private View customView;
    private boolean cancelable = true;

    public AndroidAlertBuilder(Context ctx) {
        builder = new AlertDialog.Builder(ctx);
    }

    /**
     * Each getter here returns what its setter last stored: null or 0 before any set, and true for
     * cancelable. Anko's own AndroidAlertBuilder has no readable getters and throws when one of
     * these properties is read.
     */
    @Override public CharSequence getTitle() { return title; }

    @Override public void setTitle(CharSequence title) { this.title = title; builder.setTitle(title); }

    @Override public int getTitleResource() { return titleResource; }

    @Override public void setTitleResource(int titleResource) { this.titleResource = titleResource; builder.setTitle(titleResource); }

    @Override public CharSequence getMessage() { return message; }

    @Override public void setMessage(CharSequence message) { this.message = message; builder.setMessage(message); }

    @Override public int getMessageResource() { return messageResource; }

    @Override public void setMessageResource(int messageResource) { this.messageResource = messageResource; builder.setMessage(messageResource); }

    @Override public View getCustomView() { return customView; }

    @Override public void setCustomView(View customView) { this.customView = customView; builder.setView(customView); }

    @Override public boolean isCancelable() { return cancelable; }

    @Override public void setCancelable(boolean cancelable) { this.cancelable = cancelable; builder.setCancelable(cancelable); }

    @Override
    public void positiveButton(String buttonText, Function1<? super DialogInterface, Unit> onClicked) {
        builder.setPositiveButton(buttonText, (dialog, which) -> onClicked.invoke(dialog));
    }

    @Override
    public void positiveButton(int buttonTextResource, Function1<? super DialogInterface, Unit> onClicked) {
        builder.setPositiveButton(buttonTextResource, (dialog, which) -> onClicked.invoke(dialog));
    }

    @Override
    public void negativeButton(String buttonText, Function1<? super DialogInterface, Unit> onClicked) {
        builder.setNegativeButton(buttonText, (dialog, which) -> onClicked.invoke(dialog));
    }

    @Override
    public void negativeButton(int buttonTextResource, Function1<? super DialogInterface, Unit> onClicked) {
        builder.setNegativeButton(buttonTextResource, (dialog, which) -> onClicked.invoke(dialog));
    }

    @Override
    public void onCancelled(Function1<? super DialogInterface, Unit> handler) {
        builder.setOnCancelListener(handler::invoke);
    }

    @Override
    public DialogInterface build() { return builder.create(); }

    @Override
    public DialogInterface show() { return builder.show(); }
}
