// Stands in for the chat UI library: the adapter of a DialogsList. Each row is the given layout
// bound by the given holder class, which is built through its (View) constructor.
package com.stfalcon.chatkit.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class DialogsListAdapter<DIALOG extends IDialog>
        extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {
    private final int itemLayoutId;
    private final Class<? extends BaseDialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private final List<DIALOG> items = new ArrayList<>();
    private OnDialogClickListener<DIALOG> onDialogClickListener;

    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    // Shows a copy of the given items; null shows none.
    public void setItems(List<DIALOG> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItem(DIALOG dialog) {
        items.add(dialog);
        notifyItemInserted(items.size() - 1);
    }

    public void addItem(int position, DIALOG dialog) {
        items.add(position, dialog);
        notifyItemInserted(position);
    }

    public void addItems(List<DIALOG> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
            notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
        }
    }

    public void deleteById(String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId().equals(id)) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    // Replaces the dialog with the same id.
    public void updateItemById(DIALOG dialog) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(dialog.getId())) {
                items.set(i, dialog);
                notifyItemChanged(i);
            }
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            Constructor<? extends BaseDialogViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        holder.imageLoader = imageLoader;
        // The holders in this stub never call this listener themselves, so a row reacts to a click
        // only if the app's subclass wires it up; the library's DialogViewHolder sets the row's
        // click listener in its own onBind.
        holder.onDialogClickListener = onDialogClickListener;
        holder.onBind(items.get(position));
    }

    // The adapter sets these fields before each onBind.
    public abstract static class BaseDialogViewHolder<DIALOG extends IDialog> extends ViewHolder<DIALOG> {
        protected ImageLoader imageLoader;
        protected OnDialogClickListener onDialogClickListener;
        /**
         * Nothing in this adapter sets this field, so it stays null, while the library's adapter
         * has a long-click setter whose listener it passes to each holder.
         */
        protected OnDialogLongClickListener onLongItemClickListener;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }
    }

    // The row holder the app extends; its onBind binds the app's own layout.
    public abstract static class DialogViewHolder<DIALOG extends IDialog> extends BaseDialogViewHolder<DIALOG> {

        public DialogViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }
}
