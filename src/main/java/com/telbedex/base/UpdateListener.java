/*
 * Callbacks that each carry one result: a verified flag, a download percentage, or whether the
 * index check worked. Each returns a boolean to its caller.
 */
package com.telbedex.base;

/**
 * Told by UpdateManager's threads how an index check or a download went.
 */
public interface UpdateListener {
    boolean onApkDownloaded(boolean verified);
    
    boolean onDownloadProgress(int percentage);
    
    boolean onDatDownloaded(boolean verified);
    
    boolean onIndexChecked(boolean checkSuccess);
}
