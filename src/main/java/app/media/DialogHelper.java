/*
 * Finds the H.264 SPS among a track's codec init data and reads two facts from it. parseScanType
 * hands the SPS to media3's parser and maps frame_mbs_only_flag to a scan type, while
 * parseSpsFrameRate walks the SPS bits itself as far as the VUI timing info. Both find the SPS
 * through findAvcSps and nalStart, and both turn a runtime exception from malformed data into
 * their unknown result.
 */
package app.media;

import androidx.media3.common.MimeTypes;
import androidx.media3.container.NalUnitUtil;
import androidx.media3.container.ParsableNalUnitBitArray;

import java.util.List;

/**
 * Reads what the auto-framerate logic needs from a track's codec initialization data (the H.264
 * sequence parameter set): the scan type and the frame rate of the VUI timing info.
 */
public final class DialogHelper {
    /** Scan type not known (no H.264 SPS, or it cannot be read). */
    public static final int SCAN_UNKNOWN = 0;
    public static final int SCAN_PROGRESSIVE = 1;
    public static final int SCAN_INTERLACED = 2;

    private DialogHelper() {
    }

    /** SCAN_PROGRESSIVE, SCAN_INTERLACED, or SCAN_UNKNOWN when the data tells nothing. */
    public static int parseScanType(String mimeType, List<byte[]> initData) {
        byte[] sps = findAvcSps(mimeType, initData);
        if (sps == null) {
            return SCAN_UNKNOWN;
        }
        try {
            // start points at the NAL header byte, past any start code, so framed and unframed SPS
            // buffers parse alike.
            int start = nalStart(sps);
            NalUnitUtil.SpsData data = NalUnitUtil.parseSpsNalUnit(sps, start, sps.length);
            return data.frameMbsOnlyFlag ? SCAN_PROGRESSIVE : SCAN_INTERLACED;
        } catch (RuntimeException e) {
            return SCAN_UNKNOWN;
        }
    }

    /** The frame rate of the SPS VUI timing info, or 0 when it is absent or unreadable. */
    public static float parseSpsFrameRate(String mimeType, List<byte[]> initData) {
        byte[] sps = findAvcSps(mimeType, initData);
        if (sps == null) {
            return 0f;
        }
        try {
            // The +1 steps over the one-byte NAL header, so reading begins at profile_idc.
            return readVuiFrameRate(sps, nalStart(sps) + 1);
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    private static byte[] findAvcSps(String mimeType, List<byte[]> initData) {
        // Any MIME type other than H.264, or absent init data, gives null, which both callers turn
        // into the unknown result.
        if (!MimeTypes.VIDEO_H264.equals(mimeType) || initData == null) {
            return null;
        }
        for (byte[] nal : initData) {
            if (nal == null) continue;
            int start = nalStart(nal);
            // The low five bits of the header byte are the NAL unit type. For example, a header of
            // 0x67 has type 7, which is the SPS type.
            if (start < nal.length && (nal[start] & 0x1F) == NalUnitUtil.NAL_UNIT_TYPE_SPS) {
                return nal;
            }
        }
        return null;
    }

    /** The offset of the NAL header: after a 00 00 01 start code when there is one. */
    private static int nalStart(byte[] nal) {
        // Only the first four offsets are tried, which covers both the three-byte and the
        // four-byte start code. For 00 00 00 01 67, offset 0 fails because the third byte is 0,
        // offset 1 matches, and the method returns 4.
        for (int i = 0; i + 2 < nal.length && i < 4; i++) {
            if (nal[i] == 0 && nal[i + 1] == 0 && nal[i + 2] == 1) {
                return i + 3;
            }
        }
        return 0;
    }

    private static float readVuiFrameRate(byte[] data, int offset) {
        ParsableNalUnitBitArray bits = new ParsableNalUnitBitArray(data, offset, data.length);
        int profileIdc = bits.readBits(8);
        bits.skipBits(16); // constraint flags, level_idc
        bits.readUnsignedExpGolombCodedInt(); // seq_parameter_set_id
        // These are the profiles whose SPS carries chroma format, bit depth and scaling matrix
        // fields before log2_max_frame_num. The fields must be consumed here, or every later read
        // would be misaligned.
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134
                || profileIdc == 135) {
            int chromaFormatIdc = bits.readUnsignedExpGolombCodedInt();
            if (chromaFormatIdc == 3) bits.skipBit();
            bits.readUnsignedExpGolombCodedInt(); // bit_depth_luma_minus8
            bits.readUnsignedExpGolombCodedInt(); // bit_depth_chroma_minus8
            bits.skipBit(); // qpprime_y_zero_transform_bypass_flag
            if (bits.readBit()) { // seq_scaling_matrix_present_flag
                // chroma_format_idc 3 has 12 scaling lists instead of 8. The first six lists hold
                // 16 entries (4x4) and the rest hold 64 (8x8).
                int lists = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < lists; i++) {
                    if (bits.readBit()) skipScalingList(bits, i < 6 ? 16 : 64);
                }
            }
        }
        bits.readUnsignedExpGolombCodedInt(); // log2_max_frame_num_minus4
        int picOrderCntType = bits.readUnsignedExpGolombCodedInt();
        if (picOrderCntType == 0) {
            bits.readUnsignedExpGolombCodedInt();
        } else if (picOrderCntType == 1) {
            bits.skipBit();
            bits.readSignedExpGolombCodedInt();
            bits.readSignedExpGolombCodedInt();
            int cycle = bits.readUnsignedExpGolombCodedInt();
            for (int i = 0; i < cycle; i++) bits.readSignedExpGolombCodedInt();
        }
        bits.readUnsignedExpGolombCodedInt(); // max_num_ref_frames
        bits.skipBit(); // gaps_in_frame_num_value_allowed_flag
        bits.readUnsignedExpGolombCodedInt(); // pic_width_in_mbs_minus1
        bits.readUnsignedExpGolombCodedInt(); // pic_height_in_map_units_minus1
        // mb_adaptive_frame_field_flag is present only when frame_mbs_only_flag is 0.
        if (!bits.readBit()) bits.skipBit(); // frame_mbs_only_flag, mb_adaptive_frame_field_flag
        bits.skipBit(); // direct_8x8_inference_flag
        if (bits.readBit()) { // frame_cropping_flag
            for (int i = 0; i < 4; i++) bits.readUnsignedExpGolombCodedInt();
        }
        if (!bits.readBit()) return 0f; // vui_parameters_present_flag
        if (bits.readBit()) { // aspect_ratio_info_present_flag
            // aspect_ratio_idc 255 means an explicit 16-bit SAR width and height follow.
            if (bits.readBits(8) == 255) bits.skipBits(32);
        }
        if (bits.readBit()) bits.skipBit(); // overscan
        if (bits.readBit()) { // video_signal_type_present_flag
            bits.skipBits(4);
            // When colour description is present, three 8-bit fields follow: primaries, transfer
            // and matrix.
            if (bits.readBit()) bits.skipBits(24);
        }
        if (bits.readBit()) { // chroma_loc_info_present_flag
            bits.readUnsignedExpGolombCodedInt();
            bits.readUnsignedExpGolombCodedInt();
        }
        if (!bits.readBit()) return 0f; // timing_info_present_flag
        // Each 32-bit field is read as two 16-bit halves and joined into a long, so a value with
        // the top bit set stays positive.
        long unitsInTick = ((long) bits.readBits(16) << 16) | bits.readBits(16);
        long timeScale = ((long) bits.readBits(16) << 16) | bits.readBits(16);
        // Zero values are guarded here, so the division below never runs with a zero divisor.
        if (unitsInTick <= 0 || timeScale <= 0) return 0f;
        // One frame is two ticks (field-based timing).
        return timeScale / (2f * unitsInTick);
    }

    private static void skipScalingList(ParsableNalUnitBitArray bits, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int i = 0; i < size; i++) {
            if (nextScale != 0) {
                int delta = bits.readSignedExpGolombCodedInt();
                // The delta is added modulo 256. Once nextScale reaches 0, no further deltas are
                // read and the remaining entries repeat lastScale. For example, lastScale 8 with
                // delta -8 gives 0, and the list ends.
                nextScale = (lastScale + delta + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }
}
