/*
 * Binds comments to a compact row of name, date, content and a delete button, and reuses rows
 * through a view holder kept in the row tag. getView tags the name and delete views with the
 * Comment itself, and a shared click listener reads that tag back. A click on the name opens the
 * author's user center. A click on delete reports the comment id to the hosting context, which
 * must implement CommentDialog.CommentListener.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CommentDialog;

/**
 * 精简版评论数据列表绑定
 */
public class CommentListAdapter2 extends BaseAdapter {

    /**
     * The caller's list is used directly, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    private List<Comment> comments;
    private LayoutInflater inflater;
    private int layoutResId;
    private Context context;

    public CommentListAdapter2(Context context, List<Comment> comments, int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.comments = comments;
    }

    public Comment getComment(int position){
        return comments.get(position);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }


    /**
     * The tag is cast to Comment before the id is checked, so every view given this listener must
     * carry a Comment tag or the cast throws.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Comment comment = (Comment) view.getTag();
            // Only the name view and the delete button use this listener; a click from any other
            // id does nothing.
            if (view.getId() == R.id.xiuxing_comment_reply_name) {
                Navigator.openUserCenter(view.getContext(), comment.getAuthorId(), comment.getAuthor());
            }
            //评论删除
            else if(view.getId() == R.id.xiuxing_comment_reply_delete){
                ((CommentDialog.CommentListener) context).onCommentCountChanged(comment.getCommentId());
            }

        }
    };

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        CommentReplyViewHolder vh = null;
        View convertViews = convertView;
        // A new row is inflated without a parent, and its four children are cached in the holder
        // stored as the row tag.
        if (convertView == null) {
            convertViews = inflater.inflate(layoutResId, null);
            vh = new CommentReplyViewHolder();
            vh.name = (TextView) convertViews.findViewById(R.id.xiuxing_comment_reply_name);
            vh.date = (TextView) convertViews.findViewById(R.id.xiuxing_comment_reply_date);
            vh.content = (TextView) convertViews.findViewById(R.id.xiuxing_comment_reply_content);
            vh.deleteButton =  (TextView) convertViews.findViewById(R.id.xiuxing_comment_reply_delete);
            convertViews.setTag(vh);
        } else {
            vh = (CommentReplyViewHolder) convertView.getTag();
            convertViews = convertView;
        }
        Comment comment = comments.get(pos);

        // A colon is appended to the author name, so an author "abc" shows as "abc:".
        vh.name.setText(comment.getAuthor() + ":");
        // The tag and listener are set again on each bind so a recycled row opens the current
        // author, not the previous one.
        vh.name.setTag(comment);
        vh.name.setOnClickListener(itemClickListener);
        vh.date.setText(StringUtils.formatDate(comment.getPubDate()));
        vh.content.setText(comment.getContent());


        //删除评论
        if(comment.getIsSelf() == 1){
            vh.deleteButton.setVisibility(View.VISIBLE);
        }else{
            vh.deleteButton.setVisibility(View.GONE);
        }

        vh.deleteButton.setOnClickListener(itemClickListener);
        // Unlike CommentListAdapter, the delete tag is the whole Comment, and the listener reads
        // the id from it.
        vh.deleteButton.setTag(comment);

        return convertViews;
    }

    static class CommentReplyViewHolder {
        public TextView name;
        public TextView date;
        public TextView content;
        public TextView deleteButton;
    }
}
