/*
 * Reads the frame rate from the first NAL unit of an H.264 (AVC) or H.265 (HEVC) stream, taken as
 * a sequence parameter set, and returns 0 when it cannot. extractFrameRate chooses the codec from
 * the MIME type. The codec parser then finds the NAL header byte, strips emulation-prevention
 * bytes with toRbsp and walks the SPS fields in order with a BitReader until it reaches the VUI
 * timing info. parseVuiFrameRate turns num_units_in_tick and time_scale into frames per second and
 * snaps values near common rates to whole numbers. Every field before the timing info must be
 * consumed with its exact bit width, or the later reads drift.
 */
package com.albevo.wave_iptv;

import android.media.MediaFormat;

import java.util.List;

final class SpsFrameRateParser {

    private SpsFrameRateParser() {
    }

    /**
     * Public entry point: 0 stands for an unknown rate. It is returned for null or empty input,
     * for any MIME type other than AVC or HEVC, and for any exception thrown while parsing, such
     * as an index out of range.
     */
    public static float extractFrameRate(List<byte[]> nalUnits, String mimeType) {
        if (nalUnits == null || nalUnits.isEmpty() || mimeType == null) {
            return 0f;
        }

        try {
            // Only the first element is parsed; any further NAL units in the list are ignored.
            byte[] sps = nalUnits.get(0);
            if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mimeType)) {
                return parseAvcFrameRate(sps);
            } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
                return parseHevcFrameRate(sps);
            }
        } catch (Exception e) {
            // If anything fails, return 0 to signal "unknown" without crashing
        }
        return 0f;
    }

    /**
     * Returns the index of the NAL header byte, or -1. It tries a leading Annex B start code
     * first, then 2-byte and 4-byte length prefixes, then a scan for a byte whose type bits match
     * SPS.
     */
    private static int findNalHeaderIndex(byte[] sps, boolean hevc) {
        // Returns -1 for null or empty data, so the callers' headerIndex < 0 checks turn this into
        // a 0 frame rate.
        if (sps == null || sps.length == 0) return -1;
        
        int start = findStartCodeOffset(sps);
        // findStartCodeOffset returns 0 when there is no start code, so a positive value means the
        // header byte follows a 3- or 4-byte start code.
        if (start > 0 && start < sps.length) {
            return start;
        }
        
        // Fallback: look for SPS header within data
        int targetNalType = hevc ? 33 : 7; // SPS type is 33 for HEVC, 7 for AVC
        
        // Maybe it's prefixed with size? (Length-Prefixed)
        // Check for 2-byte or 4-byte length at start
        if (sps.length >= 4) {
            // Big-endian 2-byte length. For bytes 00 0A 67, len16 is 10 and 0x67 & 0x1F is 7, so
            // index 2 is returned for AVC.
            int len16 = ((sps[0] & 0xFF) << 8) | (sps[1] & 0xFF);
            if (len16 > 0 && len16 + 2 <= sps.length) {
                int headerIdx = 2;
                // HEVC keeps the NAL type in bits 1 to 6 of the first header byte. For 0x42, (0x42
                // & 0x7E) >> 1 is 0x21, which is 33.
                int nalType = hevc ? (sps[headerIdx] & 0x7E) >> 1 : (sps[headerIdx] & 0x1F);
                if (nalType == targetNalType) return headerIdx;
            }
            
            // For a 4-byte prefix such as 00 00 00 0A, the 2-byte check above sees len16 = 0 and
            // is skipped, so this check decides. The header is then at index 4.
            int len32 = ((sps[0] & 0xFF) << 24) | ((sps[1] & 0xFF) << 16) | ((sps[2] & 0xFF) << 8) | (sps[3] & 0xFF);
            if (len32 > 0 && len32 + 4 <= sps.length) {
                int headerIdx = 4;
                int nalType = hevc ? (sps[headerIdx] & 0x7E) >> 1 : (sps[headerIdx] & 0x1F);
                if (nalType == targetNalType) return headerIdx;
            }
        }

        // The length-prefix checks come before the byte scan, so a prefix byte that happens to
        // match the SPS type bits is not taken as the header.
        for (int i = 0; i < sps.length; i++) {
            // The first byte whose type bits match wins, even if it lies inside the payload rather
            // than at a real header.
            int nalType = hevc ? (sps[i] & 0x7E) >> 1 : (sps[i] & 0x1F);
            if (nalType == targetNalType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the offset just past a leading 00 00 01 or 00 00 00 01, or 0 when neither is
     * present. The 4-byte form fails the first test because its third byte is 0, not 1.
     */
    private static int findStartCodeOffset(byte[] sps) {
        if (sps.length > 3 && sps[0] == 0 && sps[1] == 0 && sps[2] == 1) {
            return 3;
        }
        if (sps.length > 4 && sps[0] == 0 && sps[1] == 0 && sps[2] == 0 && sps[3] == 1) {
            return 4;
        }
        return 0;
    }

    /**
     * Walks the AVC SPS syntax field by field up to vui_parameters_present_flag and returns 0 when
     * there is no VUI.
     */
    private static float parseAvcFrameRate(byte[] sps) {
        if (sps == null || sps.length == 0) return 0f;

        int headerIndex = findNalHeaderIndex(sps, false); // AVC SPS is NAL type 7
        // At least one byte must follow the 1-byte AVC NAL header for there to be any payload.
        if (headerIndex < 0 || headerIndex + 1 >= sps.length) {
            return 0f;
        }
        
        // Start of payload
        int payloadOffset = headerIndex + 1; // 1 byte header

        // The RBSP holds only the payload, so the BitReader starts at profile_idc.
        byte[] rbsp = toRbsp(sps, payloadOffset);
        if (rbsp == null) {
            return 0f;
        }

        BitReader br = new BitReader(rbsp);
        int profileIdc = br.readBits(8);
        br.skipBits(8); // constraint flags
        br.skipBits(8); // level_idc
        br.readUE(); // seq_parameter_set_id

        // Only these profile_idc values carry the chroma format, bit depth and scaling matrix
        // fields, so for any other profile the reader goes straight to log2_max_frame_num_minus4.
        if (isHighProfile(profileIdc)) {
            int chromaFormatIdc = br.readUE();
            if (chromaFormatIdc == 3) {
                br.skipBits(1); // separate_colour_plane_flag
            }
            br.readUE(); // bit_depth_luma_minus8
            br.readUE(); // bit_depth_chroma_minus8
            br.skipBits(1); // qpprime_y_zero_transform_bypass_flag
            boolean seqScalingMatrixPresentFlag = br.readBit();
            if (seqScalingMatrixPresentFlag) {
                // 4:4:4 chroma (idc 3) adds four more 8x8 lists, making 12 instead of 8.
                int scalingListCount = (chromaFormatIdc != 3) ? 8 : 12;
                for (int i = 0; i < scalingListCount; i++) {
                    boolean seqScalingListPresentFlag = br.readBit();
                    if (seqScalingListPresentFlag) {
                        // The first six lists are 4x4 with 16 coefficients, and the rest are 8x8
                        // with 64.
                        skipScalingList(br, i < 6 ? 16 : 64);
                    }
                }
            }
        }

        br.readUE(); // log2_max_frame_num_minus4
        int picOrderCntType = br.readUE();
        // Type 2 has no extra fields, so it falls through both branches.
        if (picOrderCntType == 0) {
            br.readUE(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            br.skipBits(1); // delta_pic_order_always_zero_flag
            br.readSE(); // offset_for_non_ref_pic
            br.readSE(); // offset_for_top_to_bottom_field
            int numRefFrames = br.readUE();
            // One signed offset is read per entry in the picture order count cycle, so the count
            // read above controls how many Exp-Golomb values are consumed.
            for (int i = 0; i < numRefFrames; i++) {
                br.readSE();
            }
        }

        br.readUE(); // max_num_ref_frames
        br.skipBits(1); // gaps_in_frame_num_value_allowed_flag
        br.readUE(); // pic_width_in_mbs_minus1
        br.readUE(); // pic_height_in_map_units_minus1
        boolean frameMbsOnlyFlag = br.readBit();
        if (!frameMbsOnlyFlag) {
            br.skipBits(1); // mb_adaptive_frame_field_flag
        }
        br.skipBits(1); // direct_8x8_inference_flag
        boolean frameCroppingFlag = br.readBit();
        if (frameCroppingFlag) {
            br.readUE(); // frame_crop_left_offset
            br.readUE(); // frame_crop_right_offset
            br.readUE(); // frame_crop_top_offset
            br.readUE(); // frame_crop_bottom_offset
        }
        boolean vuiParametersPresentFlag = br.readBit();
        if (!vuiParametersPresentFlag) {
            return 0f;
        }

        // The reader is now positioned at the first VUI field, aspect_ratio_info_present_flag.
        return parseVuiFrameRate(br);
    }

    /**
     * Walks the HEVC SPS syntax to vui_parameters_present_flag, skipping the profile/tier/level,
     * scaling list and reference picture set structures, which have variable length.
     */
    private static float parseHevcFrameRate(byte[] sps) {
        if (sps == null || sps.length == 0) return 0f;

        int headerIndex = findNalHeaderIndex(sps, true); // HEVC SPS is NAL type 33
        // HEVC NAL headers are 2 bytes, so at least one byte must follow them.
        if (headerIndex < 0 || headerIndex + 2 >= sps.length) {
            return 0f;
        }
        
        // Payload starts after 2-byte header
        int payloadOffset = headerIndex + 2;
        
        byte[] rbsp = toRbsp(sps, payloadOffset);
        if (rbsp == null) {
            return 0f;
        }

        BitReader br = new BitReader(rbsp);
        br.readBits(4); // sps_video_parameter_set_id
        // The value is 0 to 7 and sets how many sub-layer entries are read later.
        int maxSubLayersMinus1 = br.readBits(3);
        br.skipBits(1); // temporal_id_nesting_flag

        skipProfileTierLevel(br, maxSubLayersMinus1);

        br.readUE(); // sps_seq_parameter_set_id
        int chromaFormatIdc = br.readUE();
        if (chromaFormatIdc == 3) {
            br.skipBits(1); // separate_colour_plane_flag
        }
        br.readUE(); // pic_width_in_luma_samples
        br.readUE(); // pic_height_in_luma_samples
        boolean conformanceWindowFlag = br.readBit();
        if (conformanceWindowFlag) {
            br.readUE(); // conf_win_left_offset
            br.readUE(); // conf_win_right_offset
            br.readUE(); // conf_win_top_offset
            br.readUE(); // conf_win_bottom_offset
        }
        br.readUE(); // bit_depth_luma_minus8
        br.readUE(); // bit_depth_chroma_minus8
        int log2MaxPicOrderCntLsbMinus4 = br.readUE();

        boolean subLayerOrderingInfoPresentFlag = br.readBit();
        // Without per-sub-layer info, only the highest sub-layer's three values are coded. For
        // example, with maxSubLayersMinus1 = 2 and the flag 0, the loop runs once, for i = 2.
        int startIndex = subLayerOrderingInfoPresentFlag ? 0 : maxSubLayersMinus1;
        for (int i = startIndex; i <= maxSubLayersMinus1; i++) {
            br.readUE(); // max_dec_pic_buffering_minus1
            br.readUE(); // max_num_reorder_pics
            br.readUE(); // max_latency_increase_plus1
        }

        br.readUE(); // log2_min_luma_coding_block_size_minus3
        br.readUE(); // log2_diff_max_min_luma_coding_block_size
        br.readUE(); // log2_min_luma_transform_block_size_minus2
        br.readUE(); // log2_diff_max_min_luma_transform_block_size
        br.readUE(); // max_transform_hierarchy_depth_inter
        br.readUE(); // max_transform_hierarchy_depth_intra

        boolean scalingListEnabledFlag = br.readBit();
        if (scalingListEnabledFlag) {
            boolean scalingListDataPresentFlag = br.readBit();
            if (scalingListDataPresentFlag) {
                skipScalingListData(br);
            }
        }

        br.skipBits(1); // amp_enabled_flag
        br.skipBits(1); // sample_adaptive_offset_enabled_flag
        boolean pcmEnabledFlag = br.readBit();
        if (pcmEnabledFlag) {
            br.skipBits(4); // pcm_sample_bit_depth_luma_minus1
            br.skipBits(4); // pcm_sample_bit_depth_chroma_minus1
            br.readUE(); // log2_min_pcm_luma_coding_block_size_minus3
            br.readUE(); // log2_diff_max_min_pcm_luma_coding_block_size
            br.skipBits(1); // pcm_loop_filter_disabled_flag
        }

        int numShortTermRefPicSets = br.readUE();
        skipShortTermRefPicSets(br, numShortTermRefPicSets);

        boolean longTermRefPicsPresentFlag = br.readBit();
        int numLongTermRefPicsSps = longTermRefPicsPresentFlag ? br.readUE() : 0;
        for (int i = 0; i < numLongTermRefPicsSps; i++) {
            // The width follows log2MaxPicOrderCntLsbMinus4, so a value of 0 means 4 bits for each
            // entry.
            br.readBits(log2MaxPicOrderCntLsbMinus4 + 4); // lt_ref_pic_poc_lsb_sps
            br.skipBits(1); // used_by_curr_pic_lt_sps_flag
        }
        br.skipBits(1); // sps_temporal_mvp_enabled_flag
        br.skipBits(1); // strong_intra_smoothing_enabled_flag

        boolean vuiParametersPresentFlag = br.readBit();
        if (!vuiParametersPresentFlag) {
            return 0f;
        }

        // Passing true makes the VUI parser read the HEVC-only fields and divide by one tick per
        // frame.
        return parseVuiFrameRate(br, true);
    }

    /**
     * The AVC variant.
     */
    private static float parseVuiFrameRate(BitReader br) {
        return parseVuiFrameRate(br, false);
    }

    /**
     * Skips the VUI fields that precede timing_info_present_flag, whose presence depends on flags
     * read along the way, then computes the rate from the timing info.
     */
    private static float parseVuiFrameRate(BitReader br, boolean hevc) {
        boolean aspectRatioInfoPresentFlag = br.readBit();
        if (aspectRatioInfoPresentFlag) {
            int aspectRatioIdc = br.readBits(8);
            if (aspectRatioIdc == 255) { // Extended_SAR
                br.skipBits(16); // sar_width
                br.skipBits(16); // sar_height
            }
        }

        boolean overscanInfoPresentFlag = br.readBit();
        if (overscanInfoPresentFlag) {
            br.skipBits(1); // overscan_appropriate_flag
        }

        boolean videoSignalTypePresentFlag = br.readBit();
        if (videoSignalTypePresentFlag) {
            // 3 bits of video_format plus 1 bit of video_full_range_flag.
            br.skipBits(4); // video_format, video_full_range_flag
            boolean colourDescriptionPresentFlag = br.readBit();
            if (colourDescriptionPresentFlag) {
                // Three 8-bit fields.
                br.skipBits(24); // colour_primaries, transfer_characteristics, matrix_coeffs
            }
        }

        boolean chromaLocInfoPresentFlag = br.readBit();
        if (chromaLocInfoPresentFlag) {
            br.readUE(); // chroma_sample_loc_type_top_field
            br.readUE(); // chroma_sample_loc_type_bottom_field
        }

        // HEVC places these fields between the chroma location info and the timing info. AVC does
        // not have them, so reading them for AVC would shift the timing fields.
        if (hevc) {
            br.skipBits(1); // neutral_chroma_indication_flag
            br.skipBits(1); // field_seq_flag
            br.skipBits(1); // frame_field_info_present_flag
            boolean defaultDisplayWindowFlag = br.readBit();
            if (defaultDisplayWindowFlag) {
                br.readUE(); // def_disp_win_left_offset
                br.readUE(); // def_disp_win_right_offset
                br.readUE(); // def_disp_win_top_offset
                br.readUE(); // def_disp_win_bottom_offset
            }
        }

        // Many streams leave out timing info, and a 0 result here means the rate is unknown, not
        // that it is zero.
        boolean timingInfoPresentFlag = br.readBit();
        if (!timingInfoPresentFlag) {
            return 0f;
        }

        // Both fields are unsigned 32-bit values and would turn negative in an int, so they are
        // read as longs.
        long numUnitsInTick = br.readBitsLong(32);
        long timeScale = br.readBitsLong(32);
        boolean fixedPicRateGeneralFlag = br.readBit();
        // not needed

        if (numUnitsInTick == 0 || timeScale == 0) {
            // A zero numUnitsInTick would divide to infinity, and a zero timeScale gives no usable
            // rate, so either one is reported as unknown.
            return 0f;
        }

        // For AVC, frame rate is time_scale / (2 * num_units_in_tick), because a tick is one
        // field; HEVC uses time_scale / num_units_in_tick. For
        // example, 60000 / (2 * 1001) ≈ 29.97, which falls outside the 30 band and is returned as
        // is.
        float frameRate = (float) timeScale / (float) ((hevc ? 1 : 2) * numUnitsInTick);

        // Round to typical standard framerates
        if (frameRate >= 23.5f && frameRate <= 24.5f) return 24f;
        // 24.5 exactly falls in both this band and the one above. The 24 test comes first and
        // wins.
        if (frameRate >= 24.5f && frameRate <= 25.5f) return 25f;
        // A computed 29.97, as from AVC 60000 / (2 * 1001) or HEVC 30000 / 1001, lies inside this
        // band and comes back as 30. Likewise 23.976 becomes 24 and 59.94 becomes 60.
        if (frameRate >= 29.5f && frameRate <= 30.5f) return 30f;
        if (frameRate >= 47.5f && frameRate <= 48.5f) return 48f;
        if (frameRate >= 49.5f && frameRate <= 50.5f) return 50f;
        if (frameRate >= 59.5f && frameRate <= 60.5f) return 60f;

        // Rates outside every band, such as 15 or 120, are returned without rounding.
        return frameRate;
    }

    /**
     * Returns true for the profile_idc values whose SPS includes the extended chroma and
     * scaling-matrix block.
     */
    private static boolean isHighProfile(int profileIdc) {
        return profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 100 ||
                profileIdc == 110 || profileIdc == 118 || profileIdc == 122 || profileIdc == 128 ||
                profileIdc == 244 || profileIdc == 134 || profileIdc == 135 || profileIdc == 138 ||
                profileIdc == 139;
    }

    /**
     * Skips profile_tier_level. The general fields take 2 + 1 + 5 + 32 + 48 + 8 = 96 bits, as in
     * the syntax.
     */
    private static void skipProfileTierLevel(BitReader br, int maxSubLayersMinus1) {
        // The fields skipped here add up to 96 bits.
        br.skipBits(2); // general_profile_space
        br.skipBits(1); // general_tier_flag
        br.skipBits(5); // general_profile_idc
        br.skipBits(32); // general_profile_compatibility_flags
        br.skipBits(48); // general_constraint_indicator_flags
        br.skipBits(8); // general_level_idc

        boolean[] subLayerProfilePresentFlag = new boolean[Math.max(maxSubLayersMinus1, 0)];
        boolean[] subLayerLevelPresentFlag = new boolean[Math.max(maxSubLayersMinus1, 0)];

        // Each sub-layer has two presence flags, read before any sub-layer data.
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            subLayerProfilePresentFlag[i] = br.readBit();
            subLayerLevelPresentFlag[i] = br.readBit();
        }

        // The flag pairs are padded to 8 entries. With maxSubLayersMinus1 = 2 there are 2 flag
        // pairs and 6 reserved pairs, which makes 16 bits.
        if (maxSubLayersMinus1 > 0) {
            for (int i = maxSubLayersMinus1; i < 8; i++) {
                br.skipBits(2); // reserved_zero_2bits
            }
        }

        for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (subLayerProfilePresentFlag[i]) {
                br.skipBits(2); // sub_layer_profile_space
                br.skipBits(1); // sub_layer_tier_flag
                br.skipBits(5); // sub_layer_profile_idc
                br.skipBits(32); // sub_layer_profile_compatibility_flags
                br.skipBits(48); // sub_layer_constraint_indicator_flags
            }
            if (subLayerLevelPresentFlag[i]) {
                br.skipBits(8); // sub_layer_level_idc
            }
        }
    }

    /**
     * Despite its name, sizeId is the number of coefficients (16 or 64). Once a delta brings
     * nextCoef to 0, no further deltas are read for the remaining coefficients. For example,
     * lastCoef 8 with a delta of -8 gives 0, and the loop then only counts out the rest of the
     * list.
     */
    private static void skipScalingList(BitReader br, int sizeId) {
        int nextCoef = 8;
        int lastCoef = 8;
        for (int i = 0; i < sizeId; i++) {
            if (nextCoef != 0) {
                int deltaCoef = br.readSE();
                // Adding 256 keeps the result in 0 to 255 when the delta is negative. For example,
                // 8 + (-10) + 256 = 254.
                nextCoef = (lastCoef + deltaCoef + 256) % 256;
            }
            lastCoef = nextCoef == 0 ? lastCoef : nextCoef;
        }
    }

    private static void skipScalingListData(BitReader br) {
        for (int sizeId = 0; sizeId < 4; sizeId++) {
            // Size 3 (32x32) has 2 matrices; the smaller sizes have 6 each.
            int loopMax = sizeId == 3 ? 2 : 6;
            for (int matrixId = 0; matrixId < loopMax; matrixId++) {
                boolean scalingListPredModeFlag = br.readBit();
                if (!scalingListPredModeFlag) {
                    br.readUE(); // scaling_list_pred_matrix_id_delta
                } else {
                    // This gives 16 coefficients for size 0 and 64 for sizes 1 to 3, since 1 << 6
                    // and above are capped at 64.
                    int coefNum = Math.min(64, 1 << (4 + (sizeId << 1)));
                    if (sizeId > 1) {
                        // The DC coefficient is coded only for the 16x16 and 32x32 sizes.
                        br.readSE(); // scaling_list_dc_coef_minus8
                    }
                    for (int i = 0; i < coefNum; i++) {
                        br.readSE(); // scaling_list_delta_coef
                    }
                }
            }
        }
    }

    /**
     * Each set's entry count is needed to parse the next one. numDeltaPocs carries the previous
     * set's count forward, because an inter-predicted set reads numDeltaPocs + 1 flag entries
     * based on it.
     */
    private static void skipShortTermRefPicSets(BitReader br, int numShortTermRefPicSets) {
        int numDeltaPocs = 0;
        for (int stRpsIdx = 0; stRpsIdx < numShortTermRefPicSets; stRpsIdx++) {
            // The first set cannot be predicted, so for it the flag is not read and stays false.
            boolean interRpsPredFlag = stRpsIdx != 0 && br.readBit();
            if (interRpsPredFlag) {
                br.skipBits(1); // delta_rps_sign
                br.readUE(); // abs_delta_rps_minus1
                int numDeltaPocsInner = 0;
                for (int j = 0; j <= numDeltaPocs; j++) {
                    boolean usedByCurrPicFlag = br.readBit();
                    boolean useDeltaFlag = false;
                    if (!usedByCurrPicFlag) {
                        useDeltaFlag = br.readBit();
                    }
                    // Only entries that are used or marked use_delta count toward this set's size,
                    // which the next set then relies on.
                    if (usedByCurrPicFlag || useDeltaFlag) {
                        numDeltaPocsInner++;
                    }
                }
                numDeltaPocs = numDeltaPocsInner;
            } else {
                int numNegativePics = br.readUE();
                int numPositivePics = br.readUE();
                int numDeltaPocInner = numNegativePics + numPositivePics;
                for (int i = 0; i < numNegativePics; i++) {
                    br.readUE(); // delta_poc_s0_minus1
                    br.skipBits(1); // used_by_curr_pic_s0_flag
                }
                for (int i = 0; i < numPositivePics; i++) {
                    br.readUE(); // delta_poc_s1_minus1
                    br.skipBits(1); // used_by_curr_pic_s1_flag
                }
                numDeltaPocs = numDeltaPocInner;
            }
        }
    }

    /**
     * Strips emulation-prevention bytes from offset onward: a 0x03 after two zero bytes is
     * dropped. For example, 00 00 03 01 becomes 00 00 01. Returns null when offset is at or past
     * the end.
     */
    private static byte[] toRbsp(byte[] data, int offset) {
        if (offset >= data.length) {
            return null;
        }
        int zeroCount = 0;
        // The output is never longer than the input; it is trimmed afterwards
        byte[] out = new byte[data.length];
        int o = 0;
        for (int i = offset; i < data.length; i++) {
            int value = data[i] & 0xFF;
            if (zeroCount == 2 && value == 0x03) {
                // Resetting the count means a zero byte after the dropped 0x03 starts a new run of
                // zeros rather than extending the previous one.
                zeroCount = 0;
                continue;
            }
            out[o++] = (byte) value;
            if (value == 0) {
                zeroCount++;
            } else {
                zeroCount = 0;
            }
        }
        byte[] trimmed = new byte[o];
        System.arraycopy(out, 0, trimmed, 0, o);
        return trimmed;
    }

    /**
     * Reads bits most-significant first, tracking a byte position and a bit position within that
     * byte.
     */
    public static final class BitReader {
        private final byte[] data;
        private int byteOffset;
        private int bitOffset;

        public BitReader(byte[] data) {
            this.data = data;
            this.byteOffset = 0;
            this.bitOffset = 0;
        }

        public boolean readBit() {
            // Past the end of the data, every read returns 0. A truncated SPS therefore yields
            // zeros instead of throwing, and the parse usually ends with a 0 frame rate.
            if (byteOffset >= data.length) {
                return false; 
            }
            int value = (data[byteOffset] >> (7 - bitOffset)) & 0x01;
            bitOffset++;
            if (bitOffset == 8) {
                bitOffset = 0;
                byteOffset++;
            }
            return value == 1;
        }

        /**
         * The bits are packed most-significant first. More than 31 bits would not fit a
         * non-negative int, which is why readBitsLong exists.
         */
        public int readBits(int numBits) {
            int result = 0;
            for (int i = 0; i < numBits; i++) {
                result <<= 1;
                if (readBit()) {
                    result |= 1;
                }
            }
            return result;
        }

        public long readBitsLong(int numBits) {
            long result = 0;
            for (int i = 0; i < numBits; i++) {
                result <<= 1;
                if (readBit()) {
                    result |= 1;
                }
            }
            return result;
        }

        /**
         * Maps the unsigned code to a signed value: 1 gives 1, 2 gives -1, 3 gives 2 and 4 gives
         * -2.
         */
        public int readSE() {
            int codeNum = readUE();
            int value = (codeNum + 1) >> 1;
            return (codeNum & 1) == 0 ? -value : value;
        }

        /**
         * Unsigned Exp-Golomb decoding. For the bits 00111, there are 2 leading zeros, so the
         * result is (1 << 2) - 1 = 3 plus the next 2 bits (11, which is 3), giving 6.
         */
        public int readUE() {
            int leadingZeroBits;
            // prevent infinite loop/overflow
            for (leadingZeroBits = 0; !readBit() && leadingZeroBits < 32; leadingZeroBits++) {
            }
            // Past the end, readBit keeps returning false, so the cap of 32 is what ends the loop
            // there.
            int result = (1 << leadingZeroBits) - 1;
            if (leadingZeroBits > 0) {
                result += readBits(leadingZeroBits);
            }
            return result;
        }

        public void skipBits(int numBits) {
            for (int i = 0; i < numBits; i++) {
                readBit();
            }
        }
    }
}
