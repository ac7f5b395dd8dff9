// Stand-in for androidx.viewpager2.widget.ViewPager2: a FrameLayout that shows the adapter's current page (no swiping).
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {
    /** Told when another page becomes the current one. */
    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {}
    }

    @SuppressWarnings("rawtypes")
    private RecyclerView.Adapter adapter;
    /** One holder, created on first need and bound again for every page shown. */
    private RecyclerView.ViewHolder holder;
    private int currentItem;
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showCurrent();
        }
    };

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        holder = null;
        currentItem = 0;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        showCurrent();
    }

    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range items are clamped to the pages there are; smoothScroll has no effect. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getItemCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == currentItem) return;
        currentItem = item;
        showCurrent();
        // Only onPageSelected is reported; the library also tells callbacks of scroll offsets and
        // scroll-state changes.
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) callback.onPageSelected(item);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    @SuppressWarnings("unchecked")
    private void showCurrent() {
        removeAllViews();
        if (adapter == null || adapter.getItemCount() == 0) return;
        currentItem = Math.min(currentItem, adapter.getItemCount() - 1);
        // The view type is always 0 in this stub, whereas the library asks the adapter for the
        // type of each position.
        if (holder == null) holder = adapter.onCreateViewHolder(this, 0);
        adapter.onBindViewHolder(holder, currentItem);
        addView(holder.itemView);
    }
}
