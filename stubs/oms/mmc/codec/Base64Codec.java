// Stand-in for the maker's codec library (oms.mmc.codec): Base64 (no line breaks), with UTF-8 for
// text; the project's own oms.mmc.pay.CodecUtil does the work.
package oms.mmc.codec;

public class Base64Codec extends oms.mmc.pay.CodecUtil {
}
