/*
 * Lists path strings in a RecyclerView, one text row per string. The constructor loads a Roboto
 * Regular typeface from assets once and keeps the given list, which getItemCount reads directly,
 * so the list must not be null. onCreateViewHolder and onBindViewHolder only delegate to
 * createPathViewHolder and bindPathView, which inflate the row layout and fill its tv_path text.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;

import java.util.ArrayList;

public class PathAdapter extends RecyclerView.Adapter {

    private Context context;
    private Typeface typeface;
    /**
     * Held by reference, so the row count and the row texts follow this list, and each adapter
     * position indexes it directly.
     */
    private ArrayList<String> paths;

    public class PathViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView pathText;

        public PathViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            pathText = (TextView) itemView.findViewById(R.id.tv_path);
        }
    }

    public PathAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        // Created once here rather than on every bind, because every row reuses the same typeface.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + "Roboto-Regular.ttf");
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPathViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createPathViewHolder is the only factory used here, so every
        // holder this adapter sees is a PathViewHolder.
        bindPathView((PathViewHolder) viewHolder, position);
    }

    public void bindPathView(PathViewHolder pathViewHolder, int position) {
        String path = this.paths.get(position);
        pathViewHolder.pathText.setText(path);
        pathViewHolder.pathText.setTypeface(this.typeface);
    }

    public PathViewHolder createPathViewHolder(ViewGroup viewGroup, int viewType) {
        return new PathViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dialog_junk_clean_detail_path, null));
    }
}
