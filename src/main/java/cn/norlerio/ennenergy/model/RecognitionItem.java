package cn.norlerio.ennenergy.model;

/**
 * 0101识读
 */
public class RecognitionItem {

    /**
     * 表具
     */
    public String meter;
}
