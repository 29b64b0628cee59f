/*
 * Declares an EmptyFileSystemObject subtype that adds no members of its own.
 */
package com.melsavio.filemanager.core;

public class ProxyFolder extends EmptyFileSystemObject {
}
