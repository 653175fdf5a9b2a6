package mesh.com.meshui.allapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mesh.com.meshui.AppInfo;
import mesh.com.meshui.BubbleTextView;
import mesh.com.meshui.ui.settings.SettingsProvider;

/**
 * A search field over a grid of app tiles, built in code. Tile clicks go to the hosting activity,
 * which must be a {@link View.OnClickListener}; each tile carries its AppInfo as the tag.
 */
public class AllAppsContainerView extends LinearLayout {
    private final EditText mSearchInput;
    private final AllAppsRecyclerView mAppsRecyclerView;

    /**
     * All apps, sorted by title, and the ones whose title matches the search text.
     */
    private final ArrayList<AppInfo> mApps = new ArrayList<>();
    private final ArrayList<AppInfo> mFilteredApps = new ArrayList<>();

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mSearchInput = new EditText(context);
        mSearchInput.setSingleLine();
        mSearchInput.setHint(android.R.string.search_go);
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterApps();
            }
        });
        addView(mSearchInput, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mAppsRecyclerView = new AllAppsRecyclerView(context);
        mAppsRecyclerView.setAdapter(new AppsAdapter());
        addView(mAppsRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Shows the apps sorted by title (case-insensitive), narrowed by the current search text.
     */
    public void setApps(List<AppInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        mApps.sort((a, b) -> a.title.compareToIgnoreCase(b.title));
        filterApps();
    }

    /**
     * The search field takes the given visibility while the apps settings show search, else GONE.
     */
    public void invalidateSearchVisibility(int visibility) {
        boolean showSearch = SettingsProvider.getInstance().getAppsSettings(getContext()).hasShowSearch == 1;
        mSearchInput.setVisibility(showSearch ? visibility : GONE);
    }

    /**
     * The view holding the tiles.
     */
    public View getContentView() {
        return mAppsRecyclerView;
    }

    public AllAppsRecyclerView getAppsRecyclerView() {
        return mAppsRecyclerView;
    }

    private void filterApps() {
        String query = mSearchInput.getText().toString().toLowerCase();
        mFilteredApps.clear();
        for (AppInfo app : mApps) {
            if (app.title.toLowerCase().contains(query))
                mFilteredApps.add(app);
        }
        mAppsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BubbleTextView tile = new BubbleTextView(getContext());
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            tile.setSingleLine();
            tile.setOnClickListener((View.OnClickListener) getContext());
            return new RecyclerView.ViewHolder(tile) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BubbleTextView) holder.itemView).applyFromApplicationInfo(mFilteredApps.get(position), false);
        }

        @Override
        public int getItemCount() {
            return mFilteredApps.size();
        }
    }
}
