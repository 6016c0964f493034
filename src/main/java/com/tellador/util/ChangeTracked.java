package com.tellador.util;

/**
 * Interface for objects that support change tracking and dirty marking.
 */
public interface ChangeTracked {
    /**
     * Check if this object has been marked as modified.
     * 
     * @return true if dirty, false otherwise
     */
    boolean isDirty();
    
    /**
     * Set or clear the dirty flag of this object.
     * 
     * @param dirty true to mark dirty, false to clear dirty flag
     */
    void setDirty(boolean dirty);
}
