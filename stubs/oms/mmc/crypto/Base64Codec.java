// Stand-in for the maker's crypto library (oms.mmc.crypto): Base64 (no line breaks); the project's
// own oms.mmc.pay.CodecUtil does the work.
package oms.mmc.crypto;

public class Base64Codec extends oms.mmc.pay.CodecUtil {
}
