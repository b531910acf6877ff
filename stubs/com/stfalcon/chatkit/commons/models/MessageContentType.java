// Stands in for the chat UI library: the message kinds beyond text.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType {

    // A message with a non-null image URL is shown with the image holders.
    interface Image extends IMessage {
        String getImageUrl();
    }
}
