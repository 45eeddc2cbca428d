/*
 * Plain constants without fields; a kind is known only by which constant it is.
 */
package com.welbefen.kit.internal.common.util;

/**
 * Kind of an attachment or an uploaded file; PLACEHOLDER is the "add" cell of an attachment grid.
 */
public enum FileType {
    IMAGE, VIDEO, AUDIO, DOC, TEXT, UNKNOWN, PLACEHOLDER
}
