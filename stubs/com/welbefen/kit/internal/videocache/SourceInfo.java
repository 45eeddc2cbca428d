// Stand-in for AndroidVideoCache (vendored under com.welbefen.kit.internal.videocache, served by no registry): what is known about one cached url.
package com.welbefen.kit.internal.videocache;

public class SourceInfo {
}
