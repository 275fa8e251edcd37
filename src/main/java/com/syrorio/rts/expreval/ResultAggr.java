/*
 * Computes aggregates (sums, averages, counts, maxima, minima and ranked largest or smallest
 * picks) over rows reachable below a root data cursor, and caches each result on a data store
 * under the expression's syntax string. evaluateExpression checks the cache, then walks rows
 * depth-first with nextRow. For each band it selects, it hands the band's first row to
 * processBand, whose per-type routine uses nextRowInBand to fold that band's sibling rows into the
 * value carried over from earlier bands. Averages and ranked picks carry an accumulator rather
 * than a final value, so evaluateResult turns the accumulator into the answer before setCache
 * stores it. getCache must run before performEvent, because getCache sets the shared cache store
 * that performEvent reads.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.expr.AgCompare;
import com.syrorio.rt.expr.AggrAccum;
import com.syrorio.rt.expr.AggrEvent;
import com.syrorio.rt.expr.AggrRow;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Instances are made only through init, since the constructor is private, and each one is bound to
 * a single root cursor that every evaluation walks below.
 */
public final class ResultAggr {
    /**
     * Root of every walk: nextRow stops climbing when it reaches this cursor again, and getTds
     * reads its object to find the store that holds the cache.
     */
    private DataCursor m_dc;
    /**
     * Scratch array of column ordinals that setCache rebuilds and passes to the store on every
     * call.
     */
    private int[] m_ordArray;
    /**
     * Set by getCache whenever a cache store is found; performEvent does nothing while it is still
     * null.
     */
    private DataStore m_cacheStore;

    public static ResultAggr init(DataCursor dc) {
        return new ResultAggr(dc);
    }

    private ResultAggr(DataCursor dc) {
        this.m_dc = dc;
    }

    /**
     * Returns the aggregate for an expression whose head is an ExprAggr, or null when no row
     * produces one. A cache hit returns at once without visiting any row, and only non-null
     * results are cached.
     */
    protected Object evaluateExpression(TreeExpression te) {
        Object retObj = null;
        DataCursor intDC = null;
        int expType = te.getNodeType();
        boolean recurse = false;
        boolean complexResult = false;
        // The cast throws ClassCastException if the head is not an ExprAggr, so callers must only
        // route aggregate nodes here.
        ExprAggr ea = (ExprAggr) te.getHead();
        String sc = ea.getSyntax();
        retObj = getCache(sc);
        if (retObj != null) {
            return retObj;
        }
        ea.getForAll();
        String bandName = ea.getBand();
        // Averages (680) and ranked picks (1200–1320 keep the smallest, 1340–1460 keep the
        // largest) come back from processBand as accumulators, so these codes need the
        // evaluateResult step afterwards.
        if ((expType >= 1340 && expType <= 1460) || ((expType >= 1200 && expType <= 1320) || expType == 680)) {
            complexResult = true;
        }
        boolean countStar = ea.getCountStar();
        AggrRow ar = new AggrRow(this.m_dc);
        // The aggregated expression; for ranked picks, aggLargeSmall also reads the expression
        // after it as the ranked value and the one after that as the number of entries to keep.
        TreeExpression whatToAgg = (TreeExpression) ea.getHead();
        // Each pass moves to the next candidate row; recurse, when set, makes the following
        // nextRow call climb out of the band just processed instead of descending into it or
        // revisiting its siblings.
        while (true) {
            ar = nextRow(ar, recurse);
            recurse = false;
            if (ar == null) {
                break;
            } else if (bandName == null || bandName.equals("")) {
                // The event and the move to the last row are made on a copy, so the cursor inside
                // ar, which processBand starts from, stays where it is.
                intDC = ar.dataCursor().copyCursor();
                performEvent(intDC, sc);
                intDC.gotoLastNT();
                // retObj is still null on this path, because a cache hit would already have
                // returned, so the band starts from an empty carried value.
                retObj = processBand(ar, whatToAgg, expType, retObj, countStar);
                break;
            } else {
                // A row starts a selected band when its "[Bandname]" property matches the
                // requested name, ignoring case; rows that do not match are passed over and the
                // walk continues.
                Object tmpBName = ar.dataCursor().getProperty("[Bandname]");
                if (tmpBName != null && bandName.equalsIgnoreCase(tmpBName.toString())) {
                    intDC = ar.dataCursor().copyCursor();
                    performEvent(intDC, sc);
                    intDC.gotoLastNT();
                    // Passing retObj in folds this band into the total built from earlier matching
                    // bands, so a sum over three matching bands is the running sum of all three.
                    retObj = processBand(ar, whatToAgg, expType, retObj, countStar);
                    recurse = true;
                    if (recurse && null != ar) {
                        // The search ends once the matched band's row has no parent, or once its
                        // parent is the root cursor itself, so a matching band directly under the
                        // root is the only one aggregated.
                        intDC = ar.dataCursor().copyCursor();
                        boolean hasParent = intDC.gotoParent();
                        if (!hasParent) {
                            break;
                        } else if (intDC.equals(this.m_dc)) {
                            break;
                        }
                    }
                }
            }
        }
        // A null from processBand, for example an unknown type code, leaves nothing to convert or
        // cache.
        if (null != retObj) {
            if (complexResult) {
                retObj = evaluateResult(whatToAgg, retObj, expType);
            }
            if (null != retObj) {
                setCache(sc, retObj, whatToAgg, countStar);
            }
        }
        return retObj;
    }

    // Registers an aggregate event on the cache store when no ordinals are cached yet for this syntax.
    private void performEvent(DataCursor dc, String intString) {
        if (null != this.m_cacheStore && null == this.m_cacheStore.getAggrOrdinals(intString)) {
            // Passing false takes the store of this cursor's object directly, not the store of its
            // first child as getCache does.
            DataStore tds = getTds(dc, false);
            new AggrEvent(tds, this.m_cacheStore);
        }
    }

    /**
     * Dispatches on the expression's type code to one routine per type and direction. Each routine
     * starts at ar, steps through the band with nextRowInBand, and merges in agArray, the value or
     * accumulator from earlier bands.
     */
    private Object processBand(AggrRow ar, TreeExpression whatToAgg, int expType, Object agArray, boolean countStar) {
        Object retObj;
        switch (expType) {
            case 620:
                retObj = aggDoubleSum(ar, whatToAgg, agArray);
                break;
            case 640:
                retObj = aggLongSum(ar, whatToAgg, agArray);
                break;
            case 660:
                retObj = aggDecimalSum(ar, whatToAgg, agArray);
                break;
            case 680:
                retObj = aggDoubleAvg(ar, whatToAgg, agArray);
                break;
            case 700:
                retObj = aggLongCount(ar, whatToAgg, agArray, countStar);
                break;
            case 920:
                retObj = aggDoubleMax(ar, whatToAgg, agArray);
                break;
            case 940:
                retObj = aggLongMax(ar, whatToAgg, agArray);
                break;
            case 960:
                retObj = aggDecimalMax(ar, whatToAgg, agArray);
                break;
            case 980:
                retObj = aggStringMax(ar, whatToAgg, agArray);
                break;
            case 1000:
                retObj = aggTimeMax(ar, whatToAgg, agArray);
                break;
            case 1020:
                retObj = aggDateTimeMax(ar, whatToAgg, agArray);
                break;
            case 1040:
                retObj = aggDateMax(ar, whatToAgg, agArray);
                break;
            case 1060:
                retObj = aggDoubleMin(ar, whatToAgg, agArray);
                break;
            case 1080:
                retObj = aggLongMin(ar, whatToAgg, agArray);
                break;
            case 1100:
                retObj = aggDecimalMin(ar, whatToAgg, agArray);
                break;
            case 1120:
                retObj = aggStringMin(ar, whatToAgg, agArray);
                break;
            case 1140:
                retObj = aggTimeMin(ar, whatToAgg, agArray);
                break;
            case 1160:
                retObj = aggDateTimeMin(ar, whatToAgg, agArray);
                break;
            case 1180:
                retObj = aggDateMin(ar, whatToAgg, agArray);
                break;
            case 1200:
            case 1220:
            case 1240:
            case 1260:
            case 1280:
            case 1300:
            case 1320:
            case 1340:
            case 1360:
            case 1380:
            case 1400:
            case 1420:
            case 1440:
            case 1460:
                retObj = aggLargeSmall(ar, whatToAgg, agArray, expType);
                break;
            // An unrecognised code returns null, which also discards any value carried from
            // earlier bands.
            default:
                retObj = null;
                break;
        }
        return retObj;
    }

    /**
     * Adds every non-null value in the band and then the carried total. For example, values 2.5,
     * null and 1.5 with a carried 4.0 give 8.0; an empty band with nothing carried gives 0.0.
     */
    private Object aggDoubleSum(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        double dValue = 0.0d;
        while (ar != null) {
            Double addVal = whatToAgg.evaluateExpressionDouble(null, ar.dataCursor());
            if (null != addVal) {
                dValue += addVal.doubleValue();
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue) {
            dValue += ((Double) lastValue).doubleValue();
        }
        return new Double(dValue);
    }

    /**
     * Null values are skipped, and an overflow of the long total wraps around under Java
     * arithmetic without any check.
     */
    private Object aggLongSum(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        long dValue = 0;
        while (ar != null) {
            Long addVal = whatToAgg.evaluateExpressionLong(null, ar.dataCursor());
            if (null != addVal) {
                dValue += addVal.longValue();
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue) {
            dValue += ((Long) lastValue).longValue();
        }
        return new Long(dValue);
    }

    private Object aggDecimalSum(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        // The running total starts at a BigDecimal zero, and add sets the scale of the result from
        // its operands.
        BigDecimal dValue = new BigDecimal(0.0d);
        while (ar != null) {
            BigDecimal addVal = whatToAgg.evaluateExpressionDecimal(null, ar.dataCursor());
            if (null != addVal) {
                dValue = dValue.add(addVal);
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue) {
            dValue = dValue.add((BigDecimal) lastValue);
        }
        return dValue;
    }

    /**
     * Keeps a two-slot accumulator: slot 0 holds the Integer count of non-null values and slot 1
     * the Double sum. Values 3, null and 5 give (2, 8.0); merged with a carried (1, 4.0) they give
     * (3, 12.0), which evaluateAvg turns into 4.0.
     */
    private Object aggDoubleAvg(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        double dValue;
        Object retObj = null;
        double dBandSum = 0.0d;
        int nCount = 0;
        AggrAccum agArray = (AggrAccum) lastValue;
        while (ar != null) {
            Double addVal = whatToAgg.evaluateExpressionDouble(null, ar.dataCursor());
            if (null != addVal) {
                dBandSum += addVal.doubleValue();
                nCount++;
            }
            ar = nextRowInBand(ar);
        }
        // The first band creates the accumulator; later bands add to the counts already held in
        // it, and the same object is returned.
        if (agArray == null) {
            agArray = new AggrAccum(2);
            dValue = dBandSum;
        } else {
            nCount += ((Integer) agArray.getObject(0)).intValue();
            dValue = ((Double) agArray.getObject(1)).doubleValue() + dBandSum;
        }
        agArray.setObject(0, new Integer(nCount));
        agArray.setObject(1, new Double(dValue));
        return agArray;
    }

    /**
     * With countStar every row counts; otherwise only rows where the expression evaluates to
     * non-null count. Three rows with one null give 3 or 2, and the carried count is then added.
     */
    private Object aggLongCount(AggrRow ar, TreeExpression whatToAgg, Object lastValue, boolean countStar) {
        Object obj = null;
        long lCount = 0;
        while (ar != null) {
            if (countStar) {
                lCount++;
            } else if (whatToAgg.evaluateExpression(null, ar.dataCursor()) != null) {
                lCount++;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue) {
            lCount += ((Long) lastValue).longValue();
        }
        return new Long(lCount);
    }

    /**
     * Keeps the largest non-null value in the band, then compares it with the carried maximum.
     */
    private Object aggDoubleMax(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        double dValue = 0.0d;
        while (ar != null) {
            Double addVal = whatToAgg.evaluateExpressionDouble(null, ar.dataCursor());
            if (null != addVal && dValue < addVal.doubleValue()) {
                dValue = addVal.doubleValue();
            }
            ar = nextRowInBand(ar);
        }
        // The carried maximum replaces the band's result only when it is strictly larger than it.
        if (!(null == lastValue || dValue >= ((Double) lastValue).doubleValue() || dValue == ((Double) lastValue).doubleValue())) {
            dValue = ((Double) lastValue).doubleValue();
        }
        return new Double(dValue);
    }

    /**
     * Same procedure as the double maximum, using long comparisons.
     */
    private Object aggLongMax(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        long dValue = 0;
        while (ar != null) {
            Long addVal = whatToAgg.evaluateExpressionLong(null, ar.dataCursor());
            if (null != addVal && dValue < addVal.longValue()) {
                dValue = addVal.longValue();
            }
            ar = nextRowInBand(ar);
        }
        if (!(null == lastValue || dValue >= ((Long) lastValue).longValue() || dValue == ((Long) lastValue).longValue())) {
            dValue = ((Long) lastValue).longValue();
        }
        return new Long(dValue);
    }

    private Object aggDecimalMax(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        BigDecimal dValue = new BigDecimal(0.0d);
        while (ar != null) {
            BigDecimal addVal = whatToAgg.evaluateExpressionDecimal(null, ar.dataCursor());
            // The band value is replaced only when the new value compares strictly greater, so
            // equal values keep the earlier BigDecimal and its scale.
            if (!(null == addVal || dValue.compareTo(addVal) >= 0 || dValue.compareTo(addVal) == 0)) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (!(null == lastValue || dValue.compareTo((BigDecimal) lastValue) >= 0)) {
            dValue = (BigDecimal) lastValue;
        }
        return dValue;
    }

    /**
     * The ordering comes from AgCompare.evaluate; a negative result means the held string ranks
     * below the new one, which then replaces it.
     */
    private Object aggStringMax(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        String dValue = "";
        while (ar != null) {
            String addVal = whatToAgg.evaluateExpressionString(null, ar.dataCursor());
            if (null != addVal && AgCompare.evaluate(dValue, addVal) < 0) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && AgCompare.evaluate(dValue, (String) lastValue) < 0) {
            dValue = (String) lastValue;
        }
        return dValue;
    }

    /**
     * The null seed lets the first non-null time win outright. The result is null only when the
     * band has no value and nothing is carried.
     */
    private Object aggTimeMax(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        Time dValue = null;
        while (ar != null) {
            Time addVal = whatToAgg.evaluateExpressionTime(null, ar.dataCursor());
            if (null != addVal && (dValue == null || dValue.before(addVal))) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && (dValue == null || dValue.before((Time) lastValue))) {
            dValue = (Time) lastValue;
        }
        return dValue;
    }

    /**
     * Same procedure as the time maximum, applied to java.sql.Date values with before.
     */
    private Object aggDateMax(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        Date dValue = null;
        while (ar != null) {
            Date addVal = whatToAgg.evaluateExpressionDate(null, ar.dataCursor());
            if (null != addVal && (dValue == null || dValue.before(addVal))) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && (dValue == null || dValue.before((Date) lastValue))) {
            dValue = (Date) lastValue;
        }
        return dValue;
    }

    /**
     * Same procedure as the time maximum, applied to Timestamp values, whose before method also
     * takes nanoseconds into account.
     */
    private Object aggDateTimeMax(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        Timestamp dValue = null;
        while (ar != null) {
            Timestamp addVal = whatToAgg.evaluateExpressionDateTime(null, ar.dataCursor());
            if (null != addVal && (dValue == null || dValue.before(addVal))) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && (dValue == null || dValue.before((Timestamp) lastValue))) {
            dValue = (Timestamp) lastValue;
        }
        return dValue;
    }

    /**
     * Seeded with Double.MAX_VALUE, so a band with no non-null value and nothing carried returns
     * Double.MAX_VALUE itself.
     */
    private Object aggDoubleMin(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        double dValue = Double.MAX_VALUE;
        while (ar != null) {
            Double addVal = whatToAgg.evaluateExpressionDouble(null, ar.dataCursor());
            if (null != addVal && dValue > addVal.doubleValue()) {
                dValue = addVal.doubleValue();
            }
            ar = nextRowInBand(ar);
        }
        // The carried minimum replaces the band's result only when it is strictly smaller than it.
        if (!(null == lastValue || dValue <= ((Double) lastValue).doubleValue() || dValue == ((Double) lastValue).doubleValue())) {
            dValue = ((Double) lastValue).doubleValue();
        }
        return new Double(dValue);
    }

    /**
     * Seeded with Long.MAX_VALUE, so a band with no values and nothing carried returns that value.
     */
    private Object aggLongMin(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        long dValue = Long.MAX_VALUE;
        while (ar != null) {
            Long addVal = whatToAgg.evaluateExpressionLong(null, ar.dataCursor());
            if (null != addVal && dValue > addVal.longValue()) {
                dValue = addVal.longValue();
            }
            ar = nextRowInBand(ar);
        }
        if (!(null == lastValue || dValue <= ((Long) lastValue).longValue() || dValue == ((Long) lastValue).longValue())) {
            dValue = ((Long) lastValue).longValue();
        }
        return new Long(dValue);
    }

    /**
     * The firstTime flag seeds the minimum with the band's first non-null value. A later value
     * replaces it only when strictly smaller.
     */
    private Object aggDecimalMin(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        BigDecimal dValue = null;
        boolean firstTime = true;
        while (ar != null) {
            BigDecimal addVal = whatToAgg.evaluateExpressionDecimal(null, ar.dataCursor());
            if (null != addVal && firstTime) {
                dValue = addVal;
                firstTime = false;
            } else if (!(null == addVal || dValue.compareTo(addVal) <= 0 || dValue.compareTo(addVal) == 0)) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        // A carried minimum is taken when the band produced nothing, or when it is strictly
        // smaller than the band's result.
        if (!(null == lastValue || (dValue != null && dValue.compareTo((BigDecimal) lastValue) <= 0))) {
            dValue = (BigDecimal) lastValue;
        }
        return dValue;
    }

    /**
     * The first non-null string seeds the minimum; after that, a positive AgCompare.evaluate
     * result means the held string ranks above the new one, which then replaces it.
     */
    private Object aggStringMin(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        String dValue = "";
        boolean firstTime = true;
        while (ar != null) {
            String addVal = whatToAgg.evaluateExpressionString(null, ar.dataCursor());
            if (null != addVal && firstTime) {
                dValue = addVal;
                firstTime = false;
            } else if (null != addVal && AgCompare.evaluate(dValue, addVal) > 0) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && AgCompare.evaluate(dValue, (String) lastValue) > 0) {
            dValue = (String) lastValue;
        }
        return dValue;
    }

    /**
     * Mirrors the time maximum with after in place of before, so the earliest non-null time wins
     * and null results only when nothing is found.
     */
    private Object aggTimeMin(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        Time dValue = null;
        while (ar != null) {
            Time addVal = whatToAgg.evaluateExpressionTime(null, ar.dataCursor());
            if (null != addVal && (dValue == null || dValue.after(addVal))) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && (dValue == null || dValue.after((Time) lastValue))) {
            dValue = (Time) lastValue;
        }
        return dValue;
    }

    /**
     * Same procedure as the time minimum, applied to java.sql.Date values.
     */
    private Object aggDateMin(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        Date dValue = null;
        while (ar != null) {
            Date addVal = whatToAgg.evaluateExpressionDate(null, ar.dataCursor());
            if (null != addVal && (dValue == null || dValue.after(addVal))) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && (dValue == null || dValue.after((Date) lastValue))) {
            dValue = (Date) lastValue;
        }
        return dValue;
    }

    /**
     * Same procedure as the time minimum, applied to Timestamp values.
     */
    private Object aggDateTimeMin(AggrRow ar, TreeExpression whatToAgg, Object lastValue) {
        Timestamp dValue = null;
        while (ar != null) {
            Timestamp addVal = whatToAgg.evaluateExpressionDateTime(null, ar.dataCursor());
            if (null != addVal && (dValue == null || dValue.after(addVal))) {
                dValue = addVal;
            }
            ar = nextRowInBand(ar);
        }
        if (null != lastValue && (dValue == null || dValue.after((Timestamp) lastValue))) {
            dValue = (Timestamp) lastValue;
        }
        return dValue;
    }

    /**
     * Steps a depth-first walk on a copy of the row's cursor: first child, else next sibling, else
     * the next sibling of the nearest ancestor that has one. It returns null once climbing reaches
     * the root cursor or the top.
     */
    private AggrRow nextRow(AggrRow ar, boolean recurse) {
        DataCursor arX = ar.dataCursor().copyCursor();
        // When recurse is set, the child and sibling moves are skipped, because processBand has
        // already consumed the current band's siblings through nextRowInBand.
        if (!recurse && arX.gotoChildNT()) {
            return new AggrRow(arX);
        }
        if (!recurse && arX.gotoNextNT()) {
            return new AggrRow(arX);
        }
        // The check against m_dc keeps the walk inside the subtree of the root cursor rather than
        // moving on to the root's own siblings.
        while (arX.gotoParent() && !arX.equals(this.m_dc)) {
            if (arX.gotoNextNT()) {
                return new AggrRow(arX);
            }
        }
        return null;
    }

    /**
     * Advances to the next sibling in the same band, or returns null. A new AggrRow is built for
     * each step, so earlier AggrRow objects, including those stored by aggLargeSmall, are not
     * moved.
     */
    private AggrRow nextRowInBand(AggrRow ar) {
        DataCursor arX = ar.dataCursor().copyCursor();
        DataStore tds = arX.getStore();
        boolean hasNext = arX.gotoNextNT();
        // The store identity check ends the band as soon as the next row belongs to a different
        // store.
        if (hasNext && tds == arX.getStore()) {
            return new AggrRow(arX);
        }
        return null;
    }

    /**
     * Keeps the N best rows in an array sorted ascending by the ranked value, each slot holding
     * the row and its value. Largest mode (GT) keeps the N largest, so the Nth largest sits at
     * index 0; smallest mode keeps the N smallest, so the Nth smallest sits at the last index.
     */
    private Object aggLargeSmall(AggrRow ar, TreeExpression whatToAgg, Object lastValue, int expType) {
        Object retObj = null;
        TreeExpression whatVal = (TreeExpression) whatToAgg.getNext();
        TreeExpression fieldName = (TreeExpression) whatVal.getNext();
        AggrAccum[] agArray = (AggrAccum[]) lastValue;
        int resultType = whatVal.getNativeExpressionType();
        boolean GT = false;
        if (agArray == null) {
            // The count expression is evaluated without a row cursor, and only when the first band
            // creates the array; later bands reuse that size. A null or non-positive count makes
            // the whole result null.
            Integer iArraySize = fieldName.evaluateExpressionInt(null, null);
            if (iArraySize == null || iArraySize.intValue() <= 0) {
                return null;
            }
            agArray = new AggrAccum[iArraySize.intValue()];
        }
        if (expType >= 1340 && expType <= 1460) {
            GT = true;
        }
        while (ar != null) {
            // Native types 1 and 2 are ranked as doubles, 3 as BigDecimal, 4 as long and 5 as int;
            // any other type adds nothing for the row.
            switch (resultType) {
                case 1:
                case 2:
                    int nDoubleStart = 0;
                    Double dValue = whatVal.evaluateExpressionDouble(null, ar.dataCursor());
                    if (null != dValue) {
                        if (GT) {
                            // Scans down from the top slot. Into [null, 5, 7], the value 6 passes
                            // slot 2 (7), beats slot 1 (5) and is inserted there, giving [5, 6,
                            // 7]. A value no larger than every filled slot falls off the bottom
                            // and is dropped.
                            int nNext = agArray.length - 1;
                            while (true) {
                                int nSlot = nNext;
                                if (nSlot < 0) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, dValue);
                                    break;
                                } else if (((Double) agArray[nSlot].getObject(1)).doubleValue() < dValue.doubleValue()) {
                                    placeInArray(agArray, nSlot, dValue, GT, ar);
                                    break;
                                } else {
                                    nNext = nSlot - 1;
                                }
                            }
                        } else {
                            // Scans up from slot 0. Into [3, 5, null], the value 4 passes slot 0,
                            // beats slot 1 and is inserted, giving [3, 4, 5]. A value no smaller
                            // than every slot of a full array is dropped.
                            while (true) {
                                int nSlot = nDoubleStart;
                                if (nSlot >= agArray.length) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, dValue);
                                    break;
                                } else if (((Double) agArray[nSlot].getObject(1)).doubleValue() > dValue.doubleValue()) {
                                    placeInArray(agArray, nSlot, dValue, GT, ar);
                                    break;
                                } else {
                                    nDoubleStart = nSlot + 1;
                                }
                            }
                        }
                    }
                    break;
                // Same two scans as the double case, ordered with BigDecimal.compareTo.
                case 3:
                    int nDecimalStart = 0;
                    BigDecimal decValue = whatVal.evaluateExpressionDecimal(null, ar.dataCursor());
                    if (null != decValue) {
                        if (GT) {
                            int nNext = agArray.length - 1;
                            while (true) {
                                int nSlot = nNext;
                                if (nSlot < 0) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, decValue);
                                    break;
                                } else if (((BigDecimal) agArray[nSlot].getObject(1)).compareTo(decValue) < 0) {
                                    placeInArray(agArray, nSlot, decValue, GT, ar);
                                    break;
                                } else {
                                    nNext = nSlot - 1;
                                }
                            }
                        } else {
                            while (true) {
                                int nSlot = nDecimalStart;
                                if (nSlot >= agArray.length) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, decValue);
                                    break;
                                } else if (((BigDecimal) agArray[nSlot].getObject(1)).compareTo(decValue) > 0) {
                                    placeInArray(agArray, nSlot, decValue, GT, ar);
                                    break;
                                } else {
                                    nDecimalStart = nSlot + 1;
                                }
                            }
                        }
                    }
                    break;
                // Same two scans as the double case, using long comparisons.
                case 4:
                    int nLongStart = 0;
                    Long lValue = whatVal.evaluateExpressionLong(null, ar.dataCursor());
                    if (null != lValue) {
                        if (GT) {
                            int nNext = agArray.length - 1;
                            while (true) {
                                int nSlot = nNext;
                                if (nSlot < 0) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, lValue);
                                    break;
                                } else if (((Long) agArray[nSlot].getObject(1)).longValue() < lValue.longValue()) {
                                    placeInArray(agArray, nSlot, lValue, GT, ar);
                                    break;
                                } else {
                                    nNext = nSlot - 1;
                                }
                            }
                        } else {
                            while (true) {
                                int nSlot = nLongStart;
                                if (nSlot >= agArray.length) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, lValue);
                                    break;
                                } else if (((Long) agArray[nSlot].getObject(1)).longValue() > lValue.longValue()) {
                                    placeInArray(agArray, nSlot, lValue, GT, ar);
                                    break;
                                } else {
                                    nLongStart = nSlot + 1;
                                }
                            }
                        }
                    }
                    break;
                // Same two scans as the double case, using int comparisons.
                case 5:
                    int nIntStart = 0;
                    Integer iValue = whatVal.evaluateExpressionInt(null, ar.dataCursor());
                    if (null != iValue) {
                        if (GT) {
                            int nNext = agArray.length - 1;
                            while (true) {
                                int nSlot = nNext;
                                if (nSlot < 0) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, iValue);
                                    break;
                                } else if (((Integer) agArray[nSlot].getObject(1)).intValue() < iValue.intValue()) {
                                    placeInArray(agArray, nSlot, iValue, GT, ar);
                                    break;
                                } else {
                                    nNext = nSlot - 1;
                                }
                            }
                        } else {
                            while (true) {
                                int nSlot = nIntStart;
                                if (nSlot >= agArray.length) {
                                    break;
                                } else if (agArray[nSlot] == null) {
                                    agArray[nSlot] = new AggrAccum(2);
                                    agArray[nSlot].setObject(0, ar);
                                    agArray[nSlot].setObject(1, iValue);
                                    break;
                                } else if (((Integer) agArray[nSlot].getObject(1)).intValue() > iValue.intValue()) {
                                    placeInArray(agArray, nSlot, iValue, GT, ar);
                                    break;
                                } else {
                                    nIntStart = nSlot + 1;
                                }
                            }
                        }
                    }
                    break;
            }
            ar = nextRowInBand(ar);
        }
        return agArray;
    }

    /**
     * Converts a carried accumulator into the final value: ranked picks go to evaluateLargeSmall
     * and averages to evaluateAvg, and any other code yields null.
     */
    private Object evaluateResult(TreeExpression whatToAgg, Object anArray, int expType) {
        Object retObj = null;
        if ((expType >= 1340 && expType <= 1460) || (expType >= 1200 && expType <= 1320)) {
            retObj = evaluateLargeSmall(whatToAgg, anArray, expType);
        } else if (expType == 680) {
            retObj = evaluateAvg(anArray);
        }
        return retObj;
    }

    /**
     * Reads the answer from the slot holding the Nth ranked row. The returned value comes from
     * evaluating the head expression at that stored row, while the ranking itself used the
     * expression that follows the head.
     */
    private Object evaluateLargeSmall(TreeExpression whatVal, Object anArray, int expType) {
        Object retObj = null;
        TreeExpression valExp = (TreeExpression) ((TreeExpression) whatVal.getNext()).getNext();
        AggrAccum[] aArray = (AggrAccum[]) anArray;
        if (aArray == null) {
            return null;
        }
        int nRetIndex = 0;
        // Smallest-mode codes read the last slot and largest-mode codes read slot 0, matching the
        // ascending order kept by aggLargeSmall.
        if (expType < 1340 || expType > 1460) {
            nRetIndex = aArray.length - 1;
        }
        // An empty slot means fewer than N values were found, so the answer is null. For example,
        // asking for the 3rd largest of only two rows gives null.
        if (aArray[nRetIndex] == null) {
            return null;
        }
        AggrRow arVal = (AggrRow) aArray[nRetIndex].getObject(0);
        // Only the double, long, decimal and string codes of each range produce a value; the other
        // codes in the ranges fall through and return null.
        switch (expType) {
            case 1200:
            case 1340:
                retObj = whatVal.evaluateExpressionDouble(null, arVal.dataCursor());
                break;
            case 1220:
            case 1360:
                retObj = whatVal.evaluateExpressionLong(null, arVal.dataCursor());
                break;
            case 1240:
            case 1380:
                retObj = whatVal.evaluateExpressionDecimal(null, arVal.dataCursor());
                break;
            case 1260:
            case 1400:
                retObj = whatVal.evaluateExpressionString(null, arVal.dataCursor());
                break;
        }
        return retObj;
    }

    /**
     * Divides the accumulated sum by the count, so (3, 12.0) gives 4.0. A zero count, or a count
     * or sum equal to its type's MAX_VALUE, gives null.
     */
    private Object evaluateAvg(Object anArray) {
        Object retObj = null;
        AggrAccum aArray = (AggrAccum) anArray;
        if (aArray == null) {
            return null;
        }
        int nCount = ((Integer) aArray.getObject(0)).intValue();
        double dVal = ((Double) aArray.getObject(1)).doubleValue();
        if (nCount == Integer.MAX_VALUE || dVal == Double.MAX_VALUE) {
            return null;
        }
        if (nCount == 0) {
            return null;
        }
        return new Double(dVal / ((double) nCount));
    }

    /**
     * Inserts the value at nIndex by first shifting neighbours out of the way. In largest mode the
     * lower entries move down one place and the old slot 0 is dropped. In smallest mode the
     * entries from nIndex onward move up one place and the last entry is dropped.
     */
    private void placeInArray(AggrAccum[] agArray, int nIndex, Object whatVal, boolean GT, AggrRow ar) {
        int nFreeEntry = 0;
        // Counts the leading empty slots. Only the largest-mode layout can have any, because
        // smallest mode always fills slot 0 first.
        while (nFreeEntry < agArray.length && agArray[nFreeEntry] == null) {
            nFreeEntry++;
        }
        // With free slots below, shifting slots 1..nIndex down by one uses up one empty slot and
        // drops nothing: [null, 5, 7] with 8 at index 2 becomes [5, 7, 8].
        if (nFreeEntry < agArray.length && nFreeEntry > 0) {
            System.arraycopy(agArray, 1, agArray, 0, nIndex);
        } else if (GT && nIndex > 0) {
            System.arraycopy(agArray, 1, agArray, 0, nIndex);
        } else if (!GT && nIndex < agArray.length - 1) {
            System.arraycopy(agArray, nIndex, agArray, nIndex + 1, (agArray.length - nIndex) - 1);
        }
        agArray[nIndex] = new AggrAccum(2);
        agArray[nIndex].setObject(0, ar);
        agArray[nIndex].setObject(1, whatVal);
    }

    /**
     * Looks up the cached value for the syntax in the store of the first child of the root
     * cursor's object. As a side effect it records that store in m_cacheStore for performEvent to
     * use.
     */
    private Object getCache(String syntax) {
        Object aggCache = null;
        DataStore tds = getTds(this.m_dc, true);
        if (tds != null) {
            this.m_cacheStore = tds;
            aggCache = tds.getAggrCache(syntax);
        }
        return aggCache;
    }

    private void setCache(String syntax, Object object, TreeExpression whatToAgg, boolean countStar) {
        DataStore tds = getTds(this.m_dc, true);
        if (tds == null) {
            return;
        }
        // Records the column ordinals the result depends on, and -2 for COUNT(*). The array is
        // built again for every syntax cached here.
        if (!countStar) {
            ExprName[] names = whatToAgg.getExpressionNameRefs();
            this.m_ordArray = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                this.m_ordArray[i] = names[i].getOrdinal();
            }
        } else {
            this.m_ordArray = new int[1];
            this.m_ordArray[0] = -2;
        }
        // The ordinal array passed here records which columns the cached value depends on, with -2
        // standing for COUNT(*).
        tds.setAggrCache(syntax, object, this.m_ordArray);
    }

    /**
     * Returns null unless the cursor's object is itself a DataCursor. With getParent, it returns
     * the store of that cursor's first child, looked up on a copy so the object's cursor is not
     * moved; without it, it returns that cursor's own store. A null result makes getCache,
     * setCache and performEvent do nothing.
     */
    private DataStore getTds(DataCursor aDc, boolean getParent) {
        Object tdcObj = aDc.getObject();
        DataStore tds = null;
        if (tdcObj instanceof DataCursor) {
            DataCursor tdc = (DataCursor) tdcObj;
            if (getParent) {
                DataCursor tdcChild = tdc.copyCursor();
                if (tdcChild.gotoChildNT()) {
                    tds = tdcChild.getStore();
                }
            } else {
                tds = tdc.getStore();
            }
        }
        return tds;
    }

    /**
     * Reads a column by ordinal when one is set; an ordinal of -1 falls back to lookup by name.
     */
    protected static Object getDataObject(ExprName en, DataCursor aDc) {
        DataStore aDs = aDc.getStore();
        int nOrd = en.getOrdinal();
        if (nOrd != -1) {
            return aDs.getProperty(aDc, nOrd);
        }
        String name = en.getName();
        // A qualified name keeps only the part after its last period, so "a.b.c" is looked up as
        // "c".
        int nDot = name.lastIndexOf(46);
        if (nDot != -1) {
            name = name.substring(nDot + 1);
        }
        return aDs.getProperty(aDc, name);
    }
}
