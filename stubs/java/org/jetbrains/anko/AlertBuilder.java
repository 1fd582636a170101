// Stand-in for the Anko library (org.jetbrains.anko.AlertBuilder), written from this app's calls.
// A Java interface, because the app's Kotlin code calls both `message = ...` and `setMessage(...)`.
package org.jetbrains.anko;

import android.content.DialogInterface;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Collects a dialog's title, message, custom view and buttons; build() makes the dialog, show() also shows it. */
public interface AlertBuilder<D extends DialogInterface> {

    CharSequence getTitle();

    void setTitle(CharSequence title);

    int getTitleResource();

    void setTitleResource(int titleResource);

    CharSequence getMessage();

    void setMessage(CharSequence message);

    int getMessageResource();

    void setMessageResource(int messageResource);

    View getCustomView();

    void setCustomView(View customView);

    boolean isCancelable();

    void setCancelable(boolean cancelable);

    void positiveButton(String buttonText, Function1<? super DialogInterface, Unit> onClicked);

    void positiveButton(int buttonTextResource, Function1<? super DialogInterface, Unit> onClicked);

    void negativeButton(String buttonText, Function1<? super DialogInterface, Unit> onClicked);

    void negativeButton(int buttonTextResource, Function1<? super DialogInterface, Unit> onClicked);

    void onCancelled(Function1<? super DialogInterface, Unit> handler);

    D build();

    D show();
}
