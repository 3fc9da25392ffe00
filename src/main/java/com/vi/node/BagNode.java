package com.vi.node;

/**
 * One material in the user's bookbag. checked and deleted are 1 or 0 and belong to the list.
 */
public class BagNode {
    public String id;
    public String materialId;
    public String materialName;
    public String materialSize;
    public String materialType;
    public String fileType;
    /**
     * Fields stay null and flags stay 0 until they are set.
     */
    public int checked;
    public int deleted;
}
