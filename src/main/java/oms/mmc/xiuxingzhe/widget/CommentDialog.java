package oms.mmc.xiuxingzhe.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * Bottom input box for a comment or a reply. Send hands the trimmed text to the listener.
 */
public class CommentDialog extends Dialog implements View.OnClickListener {

    /**
     * The host of a comment screen: it sends the text typed here, and it confirms the deletion of
     * a comment that a list row asks for (onCommentCountChanged receives the comment id).
     */
    public interface CommentListener {
        void onCommentSubmit(String content);

        void onCommentCountChanged(int commentId);
    }

    private CommentListener listener;
    private EditText input;

    public CommentDialog(Context context) {
        super(context, R.style.XiuXingSubjectDialog);
        setContentView(R.layout.community_comment_dialog);
        input = (EditText) findViewById(R.id.community_comment_input);
        Button send = (Button) findViewById(R.id.community_comment_send);
        send.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /** Shows the box empty, with the keyboard. */
    public void showDialog() {
        input.setText("");
        input.requestFocus();
        show();
    }

    @Override
    public void onClick(View v) {
        String content = input.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(getContext(), R.string.community_comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.onCommentSubmit(content);
        }
    }
}
