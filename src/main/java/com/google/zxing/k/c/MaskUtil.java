/*
 * Scores a QR module matrix against four penalty rules so a caller can compare mask patterns: long
 * same-color runs, uniform 2x2 blocks, finder-like 1011101 patterns next to light space, and
 * imbalance of dark against light modules. Each rule reads the matrix only and returns its
 * weighted count. getDataMaskBit gives the mask pattern itself, telling for each (x, y) whether a
 * mask applies there. All scorers treat the value 1 as dark, so any other value counts as light in
 * rules 3 and 4.
 */
package com.google.zxing.k.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * Mask penalty rules for a QR matrix, where 1 is a dark module; every scorer returns a score where
 * lower is better.
 */
final class MaskUtil {

    /**
     * N1 to N4 are the per-finding weights of rules 1 to 4.
     */
    private static final int N1 = 3;
    private static final int N2 = 3;
    private static final int N3 = 40;
    private static final int N4 = 10;


    private MaskUtil() {
    }


    /**
     * @param matrix The matrix of QR Code being applied mask0 pattern
     * @return The total penalty score.  相邻且同色块N评分 = 3 + （N - 5）
     */
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        // Runs are scored across both traversal orders, so a long run counts once for its row and
        // once for its column.
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    /**
     * 按块计算：包括四块相邻 + 同颜色方块模块 * 3
     */
    static int applyMaskPenaltyRule2(ByteMatrix matrix) {
        byte array[][] = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int count = 0;
        // Stopping one short of each edge keeps i + 1 and j + 1 in bounds. Overlapping 2x2 blocks
        // each count, so a uniform 3x3 area gives 4 blocks, or 12.
        for (int i = 0; i < height - 1; i++) {
            for (int j = 0; j < width - 1; j++) {
                int value = array[i][j];
                if (value == array[i][j + 1] && value == array[i + 1][j] &&
                        value == array[i + 1][j + 1]) {
                    count++;
                }
            }
        }
        return N2 * count;
    }

    /**
     * @param matrix The matrix of QR Code being applied mask0 pattern
     * @return The total penalty score.  缺少保留区惩罚40分
     */
    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int numPenalties = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // horizontal 1011101 pattern with four light modules on one side
                if (x + 6 < width &&
                        array[y][x] == 1 && array[y][x + 1] == 0 && array[y][x + 2] == 1
                        && array[y][x + 3] == 1 && array[y][x + 4] == 1 && array[y][x + 5] == 0
                        && array[y][x + 6] == 1 &&
                        (isWhiteHorizontal(array[y], x - 4, x) || isWhiteHorizontal(array[y], x + 7, x + 11))) {
                    numPenalties++;
                }

                // vertical 1011101 pattern with four light modules on one side
                if (y + 6 < height &&
                        array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1
                        && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0
                        && array[y + 6][x] == 1 &&
                        (isWhiteVertical(array, x, y - 4, y) || isWhiteVertical(array, x, y + 7, y + 11))) {
                    numPenalties++;
                }
            }
        }
        return N3 * numPenalties;
    }

    /**
     * True when no module in [from, to) is dark. The range is clipped to the array, and an empty range
     * yields true.
     */
    private static boolean isWhiteHorizontal(byte[] rowArray, int from, int to) {
        from = Math.max(from, 0);
        // to may end up below from, and then the loop does not run.
        to = Math.min(to, rowArray.length);
        for (int j = from; j < to; j++) {
            if (rowArray[j] == 1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Same check down one column over rows [from, to).
     */
    private static boolean isWhiteVertical(byte[][] array, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, array.length);
        for (int j = from; j < to; j++) {
            if (array[j][column] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按偏移d惩罚
     */
    static int applyMaskPenaltyRule4(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int numDark = 0;
        for (int y = 0; y < height; y++) {
            byte[] line = array[y];
            for (int x = 0; x < width; x++) {
                if (line[x] == 1) {
                    numDark++;
                }
            }
        }
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Integer division counts whole 5% steps away from half dark. Example: 21x21 = 441 cells
        // with 250 dark gives |500 - 441| * 10 / 441 = 1, so a penalty of 10. Requires a non-empty
        // matrix.
        int fivePercentVariances = Math.abs(numDark * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * N4;
    }


    /**
     * Helper function for ByteMatrix applying mask0 condition.
     */
    static boolean getDataMaskBit(int maskPattern, int x, int y) {
        int intermediate, temp;
        switch (maskPattern) {
            case 0:
                intermediate = (y + x) & 0x01;
                break;
            case 1:
                intermediate = y & 0x01;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:        //(y/2 + x/3) mod 2
                intermediate = ((y / 2) + (x / 3)) & 0x1;
                break;
            case 5:
                temp = x * y;
                // Both terms are non-negative, so the sum is zero only when x*y is divisible by 6.
                // For example, x = 2 and y = 3 is masked.
                intermediate = (temp & 0x1) + (temp % 3);
                break;
            case 6:
                temp = x * y;
                intermediate = (((temp & 0x1) + (temp % 3)) & 0x1);
                break;
            case 7:
                temp = x * y;
                intermediate = (((temp % 3) + ((x + y) & 0x1)) & 0x1);
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }


    /**
     * Helper function for applyMaskPenaltyRule1(ByteMatrix) above.
     */
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isVertical) {
        // When isVertical is true, i walks the rows and j walks across one row; when false, the
        // roles swap and the matrix is read column by column.
        int number1 = isVertical ? matrix.getHeight() : matrix.getWidth();
        int number2 = isVertical ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();

        int numPenalties = 0;
        for (int i = 0; i < number1; i++) {
            int numSameBitCells = 0;
            // -1 never equals a module value, so the first cell always starts a new run.
            int prevBit = -1;
            for (int j = 0; j < number2; j++) {
                int val = isVertical ? array[i][j] : array[j][i];
                if (val == prevBit) {
                    numSameBitCells++;  //相邻且同色模块加1
                } else {
                    if (numSameBitCells >= 5) {
                        // Example: a run of 7 same-color modules scores 3 + (7 - 5) = 5, and a run
                        // of 4 scores nothing.
                        numPenalties += numSameBitCells - 5 + N1;//相邻且同色块N评分 = 3 + （N - 5）
                    }
                    numSameBitCells = 1;  //相邻且同色模块重置为1
                    prevBit = val;
                }
            }
            // The last run of a line has no closing change of color, so it is scored here.
            if (numSameBitCells >= 5) {
                numPenalties += numSameBitCells - 5 + N1;
            }
        }
        return numPenalties;
    }
}
