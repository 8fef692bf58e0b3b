package com.google.zxing.g.b;

import com.google.zxing.b.b_2;
import com.google.zxing.e_2;
import com.google.zxing.i;
import com.google.zxing.o;
import com.google.zxing.p;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Scans rows of a for five alternating runs in the ratio 1:1:3:1:1, checks each hit down its
 * column and then along its row, and keeps the centers that pass.
 */
public final class e
{
    private final b_2 a;
    private final List b;
    /**
     * Scratch counts shared by every cross-check. a() zeroes and returns this same array, so a
     * caller must be done with one set before asking for the next.
     */
    private final int[] d;
    private final p e;
    /**
     * Set once two stored centers have d() of at least 2. After that, each new hit asks b()
     * whether scanning can stop.
     */
    private boolean c;
    
    public e(b_2 bitmatrix, p resultpointcallback)
    {
        a = bitmatrix;
        b = new ArrayList();
        d = new int[5];
        e = resultpointcallback;
    }

    /**
     * Center of the middle run, where end is just past the last run. Example: end 30 with runs
     * {1,1,3,1,1} gives 30-1-1-1.5 = 26.5.
     */
    private static float a(int[] crossCheckStates, int end)
    {
        return (float)(end - crossCheckStates[4] - crossCheckStates[3]) - (float)crossCheckStates[2] / 2.0F;
    }

    /**
     * True only when all five runs are non-empty, they total at least 7, and each run is within
     * half a module of 1:1:3:1:1 (the middle run within 1.5 modules). Sizes are scaled by 256 to
     * stay in integers. Example: {2,2,6,2,2} totals 14, so moduleSize is 512, and each run matches
     * exactly.
     */
    private static boolean a(int[] stateCount)
    {
        boolean result = false;
        int i = 0;
        for (int k = 0; k < 5; k++) {
            int j = stateCount[k];
            if (j == 0) {
                return result;
            }
            i += j;
        }
        if (i >= 7) {
            int moduleSize = (i << 8) / 7;
            int maxVariance = moduleSize / 2;
            if (Math.abs(moduleSize - (stateCount[0] << 8)) < maxVariance && Math.abs(moduleSize - (stateCount[1] << 8)) < maxVariance && Math.abs(3 * moduleSize - (stateCount[2] << 8)) < 3 * maxVariance && Math.abs(moduleSize - (stateCount[3] << 8)) < maxVariance && Math.abs(moduleSize - (stateCount[4] << 8)) < maxVariance) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks a hit on row i whose runs end before column j. It walks the column through the
     * estimated center, then the row through the center found there, and records or merges a
     * center. Returns true only when both checks pass.
     */
    private boolean a(int[] stateCount, int i, int j)
    {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        int centerJ = (int) a(stateCount, j);
        int middleCount = stateCount[2];
        b_2 bits = this.a;
        int maxI = bits.e();
        int[] crossCheckStates = a();
        // cross-check vertically through the estimated column
        int row;
        // Walks up from row i. Reaching the top while still in the middle run rejects the
        // candidate.
        for (row = i; row >= 0 && bits.a(centerJ, row); row--) {
            crossCheckStates[2]++;
        }
        float centerI;
        if (row < 0) {
            centerI = Float.NaN;
        } else {
            // An outer run longer than the middle run of the row scan rejects the candidate.
            for (; row >= 0 && !bits.a(centerJ, row) && crossCheckStates[1] <= middleCount; row--) {
                crossCheckStates[1]++;
            }
            if (row >= 0 && crossCheckStates[1] <= middleCount) {
                for (; row >= 0 && bits.a(centerJ, row) && crossCheckStates[0] <= middleCount; row--) {
                    crossCheckStates[0]++;
                }
                if (crossCheckStates[0] > middleCount) {
                    centerI = Float.NaN;
                } else {
                    // Restart just below i, because row i was already counted going up.
                    for (row = i + 1; row < maxI && bits.a(centerJ, row); row++) {
                        crossCheckStates[2]++;
                    }
                    if (row == maxI) {
                        centerI = Float.NaN;
                    } else {
                        for (; row < maxI && !bits.a(centerJ, row) && crossCheckStates[3] < middleCount; row++) {
                            crossCheckStates[3]++;
                        }
                        if (row != maxI && crossCheckStates[3] < middleCount) {
                            for (; row < maxI && bits.a(centerJ, row) && crossCheckStates[4] < middleCount; row++) {
                                crossCheckStates[4]++;
                            }
                            if (crossCheckStates[4] >= middleCount) {
                                centerI = Float.NaN;
                            } else if (5 * Math.abs(crossCheckStates[0] + crossCheckStates[1] + crossCheckStates[2] + crossCheckStates[3] + crossCheckStates[4] - stateCountTotal) >= stateCountTotal * 2) {
                                centerI = Float.NaN;
                            } else if (a(crossCheckStates)) {
                                // row is just past the bottom run, which is the end this helper
                                // expects.
                                centerI = a(crossCheckStates, row);
                            } else {
                                centerI = Float.NaN;
                            }
                        } else {
                            centerI = Float.NaN;
                        }
                    }
                }
            } else {
                centerI = Float.NaN;
            }
        }
        if (!Float.isNaN(centerI)) {
            // cross-check horizontally through the found row
            int centerRow = (int) centerI;
            int maxJ = bits.d();
            crossCheckStates = a();
            int column;
            for (column = centerJ; column >= 0 && bits.a(column, centerRow); column--) {
                crossCheckStates[2]++;
            }
            float refinedCenterJ;
            if (column < 0) {
                refinedCenterJ = Float.NaN;
            } else {
                for (; column >= 0 && !bits.a(column, centerRow) && crossCheckStates[1] <= middleCount; column--) {
                    crossCheckStates[1]++;
                }
                if (column >= 0 && crossCheckStates[1] <= middleCount) {
                    for (; column >= 0 && bits.a(column, centerRow) && crossCheckStates[0] <= middleCount; column--) {
                        crossCheckStates[0]++;
                    }
                    if (crossCheckStates[0] > middleCount) {
                        refinedCenterJ = Float.NaN;
                    } else {
                        for (column = centerJ + 1; column < maxJ && bits.a(column, centerRow); column++) {
                            crossCheckStates[2]++;
                        }
                        if (column == maxJ) {
                            refinedCenterJ = Float.NaN;
                        } else {
                            for (; column < maxJ && !bits.a(column, centerRow) && crossCheckStates[3] < middleCount; column++) {
                                crossCheckStates[3]++;
                            }
                            if (column != maxJ && crossCheckStates[3] < middleCount) {
                                for (; column < maxJ && bits.a(column, centerRow) && crossCheckStates[4] < middleCount; column++) {
                                    crossCheckStates[4]++;
                                }
                                if (crossCheckStates[4] >= middleCount) {
                                    refinedCenterJ = Float.NaN;
                                } else if (5 * Math.abs(crossCheckStates[0] + crossCheckStates[1] + crossCheckStates[2] + crossCheckStates[3] + crossCheckStates[4] - stateCountTotal) >= stateCountTotal) {
                                    refinedCenterJ = Float.NaN;
                                } else if (a(crossCheckStates)) {
                                    refinedCenterJ = a(crossCheckStates, column);
                                } else {
                                    refinedCenterJ = Float.NaN;
                                }
                            } else {
                                refinedCenterJ = Float.NaN;
                            }
                        }
                    }
                } else {
                    refinedCenterJ = Float.NaN;
                }
            }
            if (!Float.isNaN(refinedCenterJ)) {
                // Seven modules span the row runs, so a total of 14 gives 2.0.
                float estimatedModuleSize = (float) stateCountTotal / 7.0F;
                boolean found = false;
                // The first stored center whose a() accepts this estimate is replaced by what its
                // b() returns. Only a new center reaches the callback.
                for (int index = 0; index < this.b.size(); index++) {
                    d center = (d) this.b.get(index);
                    if (center.a(estimatedModuleSize, centerI, refinedCenterJ)) {
                        this.b.set(index, center.b(centerI, refinedCenterJ, estimatedModuleSize));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The constructor takes the column first, then the row.
                    d center = new d(refinedCenterJ, centerI, estimatedModuleSize);
                    this.b.add(center);
                    // The callback is optional, and null skips notification.
                    if (this.e != null) {
                        this.e.a(center);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private int[] a()
    {
        d[0] = 0;
        d[1] = 0;
        d[2] = 0;
        d[3] = 0;
        d[4] = 0;
        return d;
    }

    /**
     * True when at least three centers have d() of at least 2 and the summed distance of every
     * center's c() from the average is within 5% of the confirmed total. The average is divided by
     * all stored centers.
     */
    private boolean b()
    {
        int confirmedCount = 0;
        float totalModuleSize = 0.0F;
        int max = this.b.size();
        Iterator iterator = this.b.iterator();
        while (iterator.hasNext()) {
            d pattern = (d) iterator.next();
            if (pattern.d() >= 2) {
                confirmedCount++;
                totalModuleSize += pattern.c();
            }
        }
        if (confirmedCount >= 3) {
            float average = totalModuleSize / (float) max;
            float totalDeviation = 0.0F;
            Iterator deviationIterator = this.b.iterator();
            while (deviationIterator.hasNext()) {
                totalDeviation += Math.abs(((d) deviationIterator.next()).c() - average);
            }
            if (totalDeviation <= 0.05F * totalModuleSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns three centers after passing them through o.a. Throws i.a() when fewer than three
     * remain.
     */
    final h a(Map hints)
        throws i
    {
        boolean tryHarder = hints != null && hints.containsKey(e_2.TRY_HARDER);
        int maxI = this.a.e();
        int maxJ = this.a.d();
        // The row step scales with height and is at least 3. Example: height 912 gives 12.
        // TRY_HARDER always uses 3.
        int iSkip = 3 * maxI / 228;
        if (iSkip < 3 || tryHarder) {
            iSkip = 3;
        }
        boolean done = false;
        int[] stateCount = new int[5];
        for (int i = iSkip - 1; i < maxI && !done; i += iSkip) {
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            stateCount[3] = 0;
            stateCount[4] = 0;
            int currentState = 0;
            for (int j = 0; j < maxJ; j++) {
                // States 0, 2 and 4 count cells where a.a holds, and states 1 and 3 count the
                // others. A change of kind moves to the next run.
                if (this.a.a(j, i)) {
                    if ((currentState & 1) == 1) {
                        currentState++;
                    }
                    stateCount[currentState]++;
                } else if ((currentState & 1) == 0) {
                    if (currentState == 4) {
                        if (!a(stateCount)) {
                            // Keep the last three runs as the start of the next candidate so
                            // overlapping patterns are not missed. The current cell opens run 3.
                            stateCount[0] = stateCount[2];
                            stateCount[1] = stateCount[3];
                            stateCount[2] = stateCount[4];
                            stateCount[3] = 1;
                            stateCount[4] = 0;
                            currentState = 3;
                        } else if (a(stateCount, i, j)) {
                            if (this.c) {
                                done = b();
                            } else {
                                // skip rows when two confirmed centers are already known
                                int rowSkip = 0;
                                if (this.b.size() > 1) {
                                    d firstConfirmedCenter = null;
                                    for (d center : (List<d>) this.b) {
                                        if (center.d() >= 2) {
                                            if (firstConfirmedCenter == null) {
                                                firstConfirmedCenter = center;
                                            } else {
                                                this.c = true;
                                                // Half of the a() gap minus the b() gap between the
                                                // two confirmed centers.
                                                rowSkip = (int)(Math.abs(firstConfirmedCenter.a() - center.a()) - Math.abs(firstConfirmedCenter.b() - center.b())) / 2;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Jump rows only when the skip exceeds the middle run. Setting j
                                // to maxJ - 1 ends this row.
                                if (rowSkip > stateCount[2]) {
                                    i += rowSkip - stateCount[2] - 2;
                                    j = maxJ - 1;
                                }
                            }
                            stateCount[0] = 0;
                            stateCount[1] = 0;
                            stateCount[2] = 0;
                            stateCount[3] = 0;
                            stateCount[4] = 0;
                            currentState = 0;
                            // After a hit, scan every second row.
                            iSkip = 2;
                        } else {
                            stateCount[0] = stateCount[2];
                            stateCount[1] = stateCount[3];
                            stateCount[2] = stateCount[4];
                            stateCount[3] = 1;
                            stateCount[4] = 0;
                            currentState = 3;
                        }
                    } else {
                        stateCount[++currentState]++;
                    }
                } else {
                    stateCount[currentState]++;
                }
            }
            // A pattern touching the right edge is only tested after the row ends, with maxJ as
            // the end column.
            if (a(stateCount) && a(stateCount, i, maxJ)) {
                // The row step becomes the first run's length.
                iSkip = stateCount[0];
                if (this.c) {
                    done = b();
                }
            }
        }
        int patternInfoSize = this.b.size();
        if (patternInfoSize < 3) {
            throw i.a();
        }
        if (patternInfoSize > 3) {
            // drop centers whose module size is far from the average
            float totalModuleSize = 0.0F;
            float square = 0.0F;
            for (d center : (List<d>) this.b) {
                float size = center.c();
                totalModuleSize += size;
                square += size * size;
            }
            float average = totalModuleSize / (float) patternInfoSize;
            // Population standard deviation from the mean of squares minus the squared mean.
            float stdDev = (float) Math.sqrt(square / (float) patternInfoSize - average * average);
            Collections.sort(this.b, new g(average, (byte) 0));
            // The tolerance is at least 20% of the average, and removal stops once three centers
            // remain. Example: average 5 and stdDev 0.5 give a limit of 1.
            float limit = Math.max(0.2F * average, stdDev);
            for (int i = 0; i < this.b.size() && this.b.size() > 3; i++) {
                if (Math.abs(((d) this.b.get(i)).c() - average) > limit) {
                    this.b.remove(i);
                    // Step back so the element shifted into this slot is also checked.
                    i--;
                }
            }
        }
        if (this.b.size() > 3) {
            float totalModuleSize = 0.0F;
            for (d center : (List<d>) this.b) {
                totalModuleSize = center.c() + totalModuleSize;
            }
            Collections.sort(this.b, new f(totalModuleSize / (float) this.b.size(), (byte) 0));
            // Keeps the first three centers in f's order, clearing the rest of b in place.
            this.b.subList(3, this.b.size()).clear();
        }
        d[] patternInfo = { (d) this.b.get(0), (d) this.b.get(1), (d) this.b.get(2) };
        o.a(patternInfo);
        return new h(patternInfo);
    }
}
