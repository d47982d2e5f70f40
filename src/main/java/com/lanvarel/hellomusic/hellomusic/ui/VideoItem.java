/*
 * Holds one video's fields behind plain getters and setters and is used for both search results
 * and play queue entries.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

/**
 * One video of a list or of the play queue. "selected" is the edit-mode check; "selected_List"
 * marks the current item of the play queue.
 */
public class VideoItem {
    private String title;
    private String description;
    private String thumbnailURL;
    private String id;
    /**
     * Search results from YoutubeConnector leave it at 0; queue copies take it from the source
     * item.
     */
    private int duration;
    /**
     * Both flags start false, and the copies that Start_MyYouTubePlay puts in the queue never
     * carry them over from the source.
     */
    private boolean selected;
    private boolean selected_List;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getThumbnailURL() { return thumbnailURL; }
    public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isSelected_List() { return selected_List; }
    public void setSelected_List(boolean selected_List) { this.selected_List = selected_List; }
}
