/*
 * Plain record of one unlock, holding its unlock time and usage time; toString shows only the
 * unlock time.
 */
package app.alert;

public class UnlockRecord
{
    public Long _id;
    public long unlockTime;
    public long usageTime;

    public UnlockRecord()
    {
        unlockTime = 0;
    }
    public UnlockRecord(long unlockTime, long usageTime)
    {
        this.unlockTime = unlockTime;
        this.usageTime = usageTime;
    }
    public String toString()
    {
        return "Unlock Time: " + unlockTime;
    }
}
