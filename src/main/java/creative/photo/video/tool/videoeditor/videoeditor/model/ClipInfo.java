package creative.photo.video.tool.videoeditor.videoeditor.model;

/**
 * Holder for one clip. The duration is kept as text, and the path only has a setter.
 */
public class ClipInfo {

    public String title;
    public String duration;
    public String path;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String videoTitle)
    {
        title=videoTitle;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String videoDuration)
    {
        duration=videoDuration;
    }

    public void setPath(String videoPath)
    {
        path=videoPath;
    }

}
