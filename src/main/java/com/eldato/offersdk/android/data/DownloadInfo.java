/*
 * Holds one thread's share of a file download: the byte range from startPos to endPos, how much of
 * it is complete, and the target file path. Values are set only in the constructor and read
 * through getters, so an instance never changes. toString is for logging and leaves out filePath.
 */
package com.eldato.offersdk.android.data;

public final class DownloadInfo
{
    private int threadId;
    private int startPos;
    private int endPos;
    private int completeSize;
    private String filePath;

    public DownloadInfo(int threadId, int startPos, int endPos, int completeSize, String filePath)
    {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
        this.filePath = filePath;
    }

    public final int getThreadId()
    {
        return threadId;
    }

    public final int getStartPos()
    {
        return startPos;
    }

    public final int getEndPos()
    {
        return endPos;
    }

    public final int getCompleteSize()
    {
        return completeSize;
    }

    public final String getFilePath()
    {
        return filePath;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("DownloadInfo [threadId=")).append(threadId).append(", startPos=").append(startPos).append(", endPos=").append(endPos).append(", compeleteSize=").append(completeSize).append("]").toString();
    }
}
