package com.telbedex.base;

/**
 * Each method maps a single boolean or int input to a boolean answer.
 */
public interface ValueChecker {
    boolean checkFlag(boolean bool);
    
    boolean checkValue(int i);
    
    boolean isAllowed(boolean bool);
    
    boolean isVisible(boolean bool);
}
