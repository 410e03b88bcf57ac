/*
 * Plain integer tool ids; DEFAULT has the same value as NONE, 0, and the ids run from 0 to 4
 * without gaps.
 */
package com.galratra.android.wb;

/**
 * Whiteboard tool ids passed to WhiteBoardImpl.native_wbSelectTool. MARK (the pen) is the tool a
 * new CWBPage starts with.
 */
public class ToolType {
    public static final int NONE = 0;
    public static final int DEFAULT = NONE;
    public static final int MARK = 1;
    public static final int SHAPE = 2;
    public static final int ERASER = 3;
    public static final int TEXT = 4;
}
