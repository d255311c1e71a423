/*
 * Plain record pairing an intruder photo path with a timestamp string; the no-argument constructor
 * uses an empty path and the current epoch milliseconds.
 */
package app.alert;

public class IntruderRecord
{
    public Long _id;
    public String intruderImgPath;
    public String timeStamp;

    public IntruderRecord()
    {
        intruderImgPath = "";
        timeStamp = System.currentTimeMillis() + "";
    }
    public IntruderRecord(String imgPath, String timeStamp)
    {
        this.intruderImgPath = imgPath;
        this.timeStamp = timeStamp;
    }
}
