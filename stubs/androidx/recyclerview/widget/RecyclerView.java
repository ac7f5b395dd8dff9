// Stand-in for androidx.recyclerview.widget.RecyclerView: only its Adapter and ViewHolder, which ViewPager2 shows.
package androidx.recyclerview.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class RecyclerView {
    private RecyclerView() {}

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Told when the adapter's items change. */
    public abstract static class AdapterDataObserver {
        public abstract void onChanged();
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        /**
         * Only onChanged is called and position is ignored, unlike the library, which reports
         * onItemRangeInserted for this one item.
         */
        public final void notifyItemInserted(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onChanged();
        }
    }
}
