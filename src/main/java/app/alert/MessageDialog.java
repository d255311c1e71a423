/*
 * Wraps a content view in a plain platform dialog and keeps a separate reference to the input view
 * inside it, so other code can reach both after construction. The nested builder only stores a
 * context and hands it back; it builds nothing itself.
 */
package app.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog showing a content view that may hold a text input; ThemeUtils moves the keyboard to
 * and from that input.
 */
public class MessageDialog extends Dialog {

    private final View contentView;
    private final View inputView;

    public MessageDialog(Context context, View contentView, View inputView) {
        super(context);
        this.contentView = contentView;
        this.inputView = inputView;
        setContentView(contentView);
    }

    public View getInputView() {
        return inputView;
    }

    public View getContentView() {
        return contentView;
    }

    public static class MessageDialogBuilder {

        private final Context context;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
