// Stands in for ContentViewEvent of Crashlytics Answers, an analytics service that is not rebuilt
// here: the content a view event names.
package com.crashlytics.android.answers;

public class ContentViewEvent {

  private String contentId;
  private String contentName;
  private String contentType;

  public ContentViewEvent putContentId(String contentId) {
    this.contentId = contentId;
    return this;
  }

  public ContentViewEvent putContentName(String contentName) {
    this.contentName = contentName;
    return this;
  }

  public ContentViewEvent putContentType(String contentType) {
    this.contentType = contentType;
    return this;
  }

  @Override
  public String toString() {
    return "{contentId=" + contentId + ", contentName=" + contentName + ", contentType="
        + contentType + "}";
  }
}
