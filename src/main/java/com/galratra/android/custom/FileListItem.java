package com.galratra.android.custom;

/**
 * A whiteboard file kept on the meeting server, handed as a whole to
 * WhiteBoardImpl.native_wbOpenFromSvr; no Java code reads into it.
 */
public class FileListItem {
}
