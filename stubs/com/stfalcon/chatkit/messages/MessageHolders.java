// Stands in for the chat UI library: the holder class and layout for each kind of message row,
// and the base holders that bind the rows' time, avatar, text and image views.
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class MessageHolders {
    /**
     * No holder or layout is kept for the date header kind here, since MessagesListAdapter builds
     * that row itself; the library's MessageHolders also holds a date header holder and layout
     * that can be set.
     */
    static final int VIEW_TYPE_DATE_HEADER = 0;
    private static final int VIEW_TYPE_INCOMING_TEXT = 1;
    private static final int VIEW_TYPE_INCOMING_IMAGE = 2;
    private static final int VIEW_TYPE_OUTCOMING_TEXT = 3;
    private static final int VIEW_TYPE_OUTCOMING_IMAGE = 4;
    private static final String TIME_TEMPLATE = "HH:mm";

    /**
     * This starts empty, unlike the library, which fills every message kind with its default
     * holder and layout. A kind that was never set leaves config null in create, which then throws
     * a NullPointerException.
     */
    private final Map<Integer, HolderConfig> configs = new HashMap<>();

    public MessageHolders setIncomingTextConfig(
            Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        configs.put(VIEW_TYPE_INCOMING_TEXT, new HolderConfig(holder, layout));
        return this;
    }

    public MessageHolders setIncomingImageConfig(
            Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout) {
        configs.put(VIEW_TYPE_INCOMING_IMAGE, new HolderConfig(holder, layout));
        return this;
    }

    public MessageHolders setOutcomingTextConfig(
            Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        configs.put(VIEW_TYPE_OUTCOMING_TEXT, new HolderConfig(holder, layout));
        return this;
    }

    public MessageHolders setOutcomingImageConfig(
            Class<? extends BaseMessageViewHolder<? extends MessageContentType.Image>> holder, int layout) {
        configs.put(VIEW_TYPE_OUTCOMING_IMAGE, new HolderConfig(holder, layout));
        return this;
    }

    // Messages by senderId are outcoming; those with an image URL get the image holders.
    int getViewType(IMessage message, String senderId) {
        boolean outcoming = message.getUser().getId().equals(senderId);
        boolean image = message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null;
        if (outcoming) {
            return image ? VIEW_TYPE_OUTCOMING_IMAGE : VIEW_TYPE_OUTCOMING_TEXT;
        }
        return image ? VIEW_TYPE_INCOMING_IMAGE : VIEW_TYPE_INCOMING_TEXT;
    }

    // Inflates the configured layout and hands it to the holder's (View) constructor.
    BaseMessageViewHolder<?> create(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        HolderConfig config = configs.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            Constructor<? extends BaseMessageViewHolder<?>> constructor = config.holder.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            BaseMessageViewHolder<?> holder = constructor.newInstance(view);
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + config.holder.getName(), e);
        }
    }

    private static class HolderConfig {
        final Class<? extends BaseMessageViewHolder<?>> holder;
        final int layout;

        HolderConfig(Class<? extends BaseMessageViewHolder<?>> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends ViewHolder<MESSAGE> {
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Binds messageTime and messageUserAvatar (hidden when the user has no avatar).
    public abstract static class BaseIncomingMessageViewHolder<MESSAGE extends IMessage>
            extends BaseMessageViewHolder<MESSAGE> {
        private final TextView time;
        private final ImageView userAvatar;

        public BaseIncomingMessageViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), TIME_TEMPLATE));
            }
            if (userAvatar != null) {
                String avatar = message.getUser().getAvatar();
                boolean shown = avatar != null && !avatar.isEmpty() && imageLoader != null;
                userAvatar.setVisibility(shown ? View.VISIBLE : View.GONE);
                if (shown) {
                    imageLoader.loadImage(userAvatar, avatar);
                }
            }
        }
    }

    // Binds messageTime.
    public abstract static class BaseOutcomingMessageViewHolder<MESSAGE extends IMessage>
            extends BaseMessageViewHolder<MESSAGE> {
        private final TextView time;

        public BaseOutcomingMessageViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.messageTime);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), TIME_TEMPLATE));
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage>
            extends BaseIncomingMessageViewHolder<MESSAGE> {
        private final TextView text;

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            bindText(text, message);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage>
            extends BaseOutcomingMessageViewHolder<MESSAGE> {
        private final TextView text;

        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.messageText);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            bindText(text, message);
        }
    }

    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseIncomingMessageViewHolder<MESSAGE> {
        private final ImageView image;

        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            bindImage(image, message, imageLoader);
        }
    }

    public static class OutcomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseOutcomingMessageViewHolder<MESSAGE> {
        private final ImageView image;

        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            bindImage(image, message, imageLoader);
        }
    }

    private static void bindText(TextView text, IMessage message) {
        if (text != null) {
            text.setText(message.getText());
        }
    }

    private static void bindImage(ImageView image, MessageContentType.Image message, ImageLoader imageLoader) {
        if (image != null && imageLoader != null && message.getImageUrl() != null) {
            imageLoader.loadImage(image, message.getImageUrl());
        }
    }
}
