// Stands in for the chat UI library: the adapter of a MessagesList. Messages are kept newest
// first (position 0 is the bottom of the reversed list), each day closed by a date header above
// its oldest message; holders come from MessageHolders.
package com.stfalcon.chatkit.messages;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {
    // How close (in rows) to the oldest row a scroll asks for more.
    private static final int LOAD_MORE_THRESHOLD = 5;
    private static final String DATE_HEADER_TEMPLATE = "d MMMM yyyy";

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> messages = new ArrayList<>();
    // The rows: the messages with a Date after each day's oldest message.
    private List<Object> items = new ArrayList<>();
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    private DateFormatter.Formatter dateHeadersFormatter;
    private RecyclerView recyclerView;
    private int page;
    // The row count when more was last asked for; no new request until rows are added.
    private int loadMoreRequestedAt;

    private final RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (loadMoreListener == null || dy == 0 || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            if (items.size() > loadMoreRequestedAt && last >= items.size() - 1 - LOAD_MORE_THRESHOLD) {
                loadMoreRequestedAt = items.size();
                loadMoreListener.onLoadMore(++page, messages.size());
            }
        }
    };

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    // Adds the newest message.
    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        refresh();
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    // Adds older messages; reverse when the list is oldest first.
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        this.messages.addAll(older);
        refresh();
    }

    // Replaces the message with the same id; false if there is none.
    public boolean update(MESSAGE message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(message.getId())) {
                messages.set(i, message);
                refresh();
                return true;
            }
        }
        return false;
    }

    public void deleteById(String id) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getId().equals(id)) {
                messages.remove(i);
            }
        }
        refresh();
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> onMessageLongClickListener) {
        this.onMessageLongClickListener = onMessageLongClickListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Date) {
            return MessageHolders.VIEW_TYPE_DATE_HEADER;
        }
        return holders.getViewType((IMessage) item, senderId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header row is a plain centred TextView built in code with 8dp padding. The library's
        // date header layout and holder from MessageHolders are not used, so their styles do not
        // apply.
        if (viewType == MessageHolders.VIEW_TYPE_DATE_HEADER) {
            TextView header = new TextView(parent.getContext());
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding);
            header.setGravity(Gravity.CENTER);
            header.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new DateHeaderViewHolder(header);
        }
        return holders.create(parent, viewType, imageLoader);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof IMessage) {
            final MESSAGE message = (MESSAGE) item;
            holder.itemView.setOnClickListener(view -> {
                if (onMessageClickListener != null) {
                    onMessageClickListener.onMessageClick(message);
                }
            });
            holder.itemView.setOnLongClickListener(view -> {
                // With no long-click listener this returns false, so the long press is not
                // consumed; the library's adapter returns true here.
                if (onMessageLongClickListener == null) {
                    return false;
                }
                onMessageLongClickListener.onMessageLongClick(message);
                return true;
            });
        }
        ((ViewHolder<Object>) holder).onBind(item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(loadMoreScrollListener);
        this.recyclerView = null;
    }

    // Rebuilds the rows from the messages and tells the list what moved.
    private void refresh() {
        final List<Object> oldItems = items;
        final List<Object> newItems = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            Date createdAt = messages.get(i).getCreatedAt();
            newItems.add(messages.get(i));
            if (i + 1 == messages.size() || !DateFormatter.isSameDay(createdAt, messages.get(i + 1).getCreatedAt())) {
                newItems.add(createdAt);
            }
        }
        items = newItems;
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                Object oldItem = oldItems.get(oldPosition);
                Object newItem = newItems.get(newPosition);
                if (oldItem instanceof Date && newItem instanceof Date) {
                    return DateFormatter.isSameDay((Date) oldItem, (Date) newItem);
                }
                return oldItem instanceof IMessage && newItem instanceof IMessage
                        && ((IMessage) oldItem).getId().equals(((IMessage) newItem).getId());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equals(newItems.get(newPosition));
            }
        }).dispatchUpdatesTo(this);
    }

    private class DateHeaderViewHolder extends ViewHolder<Date> {

        DateHeaderViewHolder(TextView itemView) {
            super(itemView);
        }

        @Override
        public void onBind(Date date) {
            ((TextView) itemView).setText(dateHeadersFormatter != null
                    ? dateHeadersFormatter.format(date) : DateFormatter.format(date, DATE_HEADER_TEMPLATE));
        }
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
