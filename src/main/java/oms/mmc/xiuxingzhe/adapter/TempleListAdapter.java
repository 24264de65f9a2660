/*
 * Holds its own copy of the temple data, filled by replaceData or appendData. Whenever the list is
 * not empty, one footer row follows the temples. Row type depends on position alone: indices below
 * the temple count are temples, and the next index is the footer. Names are colored wherever they
 * contain a keyword from setHighlightKeywords, and pictures load through a BitmapManager made from
 * the context. The data and keyword setters call notifyDataSetChanged, so the whole list rebinds.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import callback.ClickListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.TempleData;
import oms.mmc.xiuxingzhe.util.BitmapManager;

/**
 * Rows of temples (picture, name with the search words highlighted, summary, address) and a last
 * "load more" row; a temple row opens the temple's page.
 */
public class TempleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TEMPLE = 0;
    private static final int TYPE_MORE = 1;

    private final Context context;
    private final BitmapManager bitmapManager;
    /**
     * A private list: the given elements are copied in, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final List<TempleData> temples = new ArrayList<TempleData>();
    private String[] highlightKeywords;
    private ClickListener loadMoreListener;

    public TempleListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.bitmapManager = new BitmapManager(context);
    }

    /**
     * The footer reads this field at click time, so the listener may be set after the footer
     * exists; while it is null, clicks do nothing.
     */
    public void setLoadMoreListener(ClickListener listener) {
        this.loadMoreListener = listener;
    }

    public void setHighlightKeywords(String[] keywords) {
        this.highlightKeywords = keywords;
        notifyDataSetChanged();
    }

    /**
     * data must not be null, since ArrayList.addAll throws on null. The old rows are cleared
     * first, so nothing from a previous search remains.
     */
    public void replaceData(List<TempleData> data) {
        temples.clear();
        temples.addAll(data);
        notifyDataSetChanged();
    }

    public void appendData(List<TempleData> data) {
        temples.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 10 temples give 11 items, the 11th being the footer. No temples give 0, so an
        // empty list shows no footer either.
        return temples.isEmpty() ? 0 : temples.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 temples, positions 0 to 9 are TYPE_TEMPLE and position 10 is TYPE_MORE.
        return position < temples.size() ? TYPE_TEMPLE : TYPE_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MORE) {
            View view = inflater.inflate(R.layout.xiuxing_temple_list_more, parent, false);
            // The footer's listener is set once, at creation, because the footer holds no data
            // tied to a position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onClick();
                    }
                }
            });
            return new BaseViewHolder(view);
        }
        return new BaseViewHolder(inflater.inflate(R.layout.xiuxing_temple_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind; below this point, position is always a valid index into
        // temples.
        if (getItemViewType(position) != TYPE_TEMPLE) {
            return;
        }
        BaseViewHolder vh = (BaseViewHolder) holder;
        final TempleData temple = temples.get(position);
        ((TextView) vh.findView(R.id.xiuxing_temple_item_name)).setText(highlight(temple.getTempleName()));
        ((TextView) vh.findView(R.id.xiuxing_temple_item_explain)).setText(temple.getTempleExplain());
        ((TextView) vh.findView(R.id.xiuxing_temple_item_address)).setText(temple.getAddress());
        ImageView image = vh.findView(R.id.xiuxing_temple_item_image);
        // Reset before any load, so a recycled row never keeps the previous temple's picture when
        // this temple has none.
        image.setImageResource(R.drawable.xiuxing_temple_default);
        if (!TextUtils.isEmpty(temple.getPic())) {
            bitmapManager.display(temple.getPic(), image);
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temples without a URL do nothing when tapped.
                if (!TextUtils.isEmpty(temple.getUrl())) {
                    QiYuanActivity.start(context, temple.getUrl());
                }
            }
        });
    }

    /**
     * Returns the name unchanged when there is no name or no keyword array; otherwise every
     * occurrence of each non-empty keyword is colored. Within one keyword the search resumes after
     * each match, so its matches never overlap, but different keywords may overlap. Example: name
     * "abab" and keyword "ab" color ranges 0-2 and 2-4.
     */
    private CharSequence highlight(String name) {
        if (name == null || highlightKeywords == null) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        for (String word : highlightKeywords) {
            // Empty words must be skipped: indexOf with an empty string matches at the same index
            // again, so the loop below would never advance.
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            int start = name.indexOf(word);
            while (start >= 0) {
                text.setSpan(new ForegroundColorSpan(0xffc49975), start, start + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = name.indexOf(word, start + word.length());
            }
        }
        return text;
    }
}
