package com.galratra.android.bean;

/**
 * Plain holder for one configurable display item.
 */
public class ConfigBean {
    public String label;// 显示项
    public String detail;// 详情项
    public int startIndex;// 文档类文件的起始页
    public int endIndex;// 文档类文件的结束页
    /**
     * -1 means no error code has been set.
     */
    public int errorCode = -1;// 错误码
    public int sortIndex = -1;// 排序索引
}
