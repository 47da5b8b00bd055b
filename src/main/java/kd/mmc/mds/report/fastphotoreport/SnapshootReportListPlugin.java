/*
 * Builds a report of planned quantities per date from plan-data snapshots. query turns the filter
 * panel into QFilters and keeps only snapshot ids logged in the chosen day range. It then reads
 * each snapshot's date entries into a sorted list of yyyy_MM_dd keys and a map from id plus date
 * to a field key. Next it queries the plan rows, flattens their entry fields and passes the rows,
 * map and dates to QtyRelDateMapFunction, then optionally groups and sums by the chosen show type.
 * getColumns builds one column per date from _dateList, so it must run after query on the same
 * instance.
 */
package kd.mmc.mds.report.fastphotoreport;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.mmc.mds.report.fastphotoreport.algo.QtyRelDateMapFunction;

/**
 * 快照报表表格插件
 **/

public class SnapshootReportListPlugin extends AbstractReportListDataPlugin {

    private final static DBRoute pur = new DBRoute("pur");

    /** 筛选过滤条件字段 **/
    private final static String KEY_FASTPHOTOVER_STARTDATE = "fastphotover_startdate";
    private final static String KEY_FASTPHOTOVER_ENDDATE = "fastphotover_enddate";
    private final static String KEY_PRODUCTLINE = "productline_s";
    private final static String KEY_PRODUCTFAMILY = "productfamily_s";
    private final static String KEY_PRODUCTSERIES = "productseries_s";
    private final static String KEY_PRODUCTMODEL = "productmodel_s";
    private final static String KEY_PROJECT = "project_s";
    private final static String KEY_MATERIAL = "material";
    private final static String KEY_VRDSGROUP = "vrdsgroup";
    private final static String KEY_REQUIRETYPE = "requiretype";
    private final static String KEY_VERNUMBER = "vernumber";
    
    /** 展示类型下拉字段 **/
    private final static String KEY_SHOWTYPE = "showtype";
    /**
     * Values of the showtype drop-down; "material" and "project" are compared as literals in
     * getGroupField instead of through these keys.
     */
    private final static String KEY_LINE = "line";
    private final static String KEY_FAMILY = "family";
    private final static String KEY_SERIES = "series";
    private final static String KEY_MODEL = "model";
    
    /**
     * Shared state between query and getColumns: null until query runs, then the distinct target
     * dates as yyyy_MM_dd strings in ascending order.
     */
    private List<String> _dateList = null;
    
    @Override
    public DataSet query(ReportQueryParam param, Object object) throws Throwable {
        // The same filter list, plus the id condition, is used for both queries below, so the date
        // entries and the quantity rows come from the same snapshots.
        List<QFilter> queryList = getQFilters(param);
        List<Long> ids = getSnapshootIds(param);
        QFilter idQFilter = new QFilter("id", "in", ids);
        queryList.add(idQFilter);
        // First pass reads only the date entries, one row per snapshot id and target date, to
        // learn which dates exist and where each one's quantity is stored.
        DataSet dateDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mds_mdsplandatahistory", "id,dateentity.fieldkey,dateentity.targetdate", queryList.toArray(new QFilter[0]), "");
        Map<String,String> dateRelFieldMap = new HashMap<String, String>(16);
        // The fixed-width yyyy_MM_dd text is used as a DataSet field name and as a column key, and
        // its fixed width makes plain string order match date order.
        DateFormat df = new SimpleDateFormat("yyyy_MM_dd");
        Set<String> dateSet = new HashSet<>();
        for(Row row : dateDataSet){
            String idStr = row.getString("id");
            String fieldkey = row.getString("dateentity.fieldkey");
            Date targetdate = row.getDate("dateentity.targetdate");
            // A snapshot without date entries, or an entry without a target date, has no date to
            // put a quantity under.
            if (targetdate == null) {
                continue;
            }
            String dateStr = df.format(targetdate);
            dateSet.add(dateStr);
            // Key is id, underscore, formatted date, so id 1001 with a target date formatted as
            // yyyy_MM_dd gives 1001_yyyy_MM_dd; a repeated key keeps the last fieldkey read.
            dateRelFieldMap.put(idStr + "_" + dateStr, fieldkey);
        }
        dateDataSet.close();
        this._dateList = dateSet.stream().sorted(String::compareTo).collect(Collectors.toList());
        String select = getSelect();
        // Second pass reads the full field list from getSelect for the same filtered snapshots.
        DataSet queryDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mds_mdsplandatahistory", select, queryList.toArray(new QFilter[0]), "");
        queryDataSet = formatEntryEntity(queryDataSet);
        // Each stage gets its own copy of the date list, so changes made by the map function or
        // the grouping never reach _dateList, which getColumns reads later.
        queryDataSet = queryDataSet.map(new QtyRelDateMapFunction(queryDataSet.getRowMeta(), dateRelFieldMap, new ArrayList<>(_dateList)));
        queryDataSet = this.buildDataAndGroup(queryDataSet, new ArrayList<>(_dateList), param);
        return queryDataSet;
    }

    /**
     * Turns each non-empty filter-panel selection into one QFilter; fields left empty add no
     * condition, so an empty panel yields an empty list.
     */
    public List<QFilter> getQFilters(ReportQueryParam param) {
        FilterInfo filterInfo = param.getFilter();
        List<QFilter> queryList = new ArrayList<>(16);

        DynamicObjectCollection vernumbers = filterInfo.getDynamicObjectCollection(KEY_VERNUMBER);
        Set<Object> vrdsIdSet = getIdSet(vernumbers);
        // getIdSet returns null for an empty selection, hence both checks.
        if(vrdsIdSet != null && !vrdsIdSet.isEmpty()) {
            QFilter qFilter = new QFilter("fcvrnnum", "in", vrdsIdSet);
            queryList.add(qFilter);
        }
        DynamicObjectCollection materials = filterInfo.getDynamicObjectCollection(KEY_MATERIAL);
        Set<Object> matSet = getIdSet(materials);
        if(matSet != null && !matSet.isEmpty()) {
            queryList.add(new QFilter("entryentity.material", "in", matSet));
        }
        DynamicObject requiretype = filterInfo.getDynamicObject(KEY_REQUIRETYPE);
        if(requiretype != null) {
            // Single-value selections filter on the primary key of the chosen object.
            QFilter qFilter = new QFilter("fcvrnnum.dtype", "=", requiretype.getPkValue());
            queryList.add(qFilter);
        }
        DynamicObject vrdsgroup = filterInfo.getDynamicObject(KEY_VRDSGROUP);
        if(vrdsgroup != null) {
            QFilter qFilter = new QFilter("fcvrnnum.group", "=", vrdsgroup.getPkValue());
            queryList.add(qFilter);
        }

        DynamicObjectCollection productlines = filterInfo.getDynamicObjectCollection(KEY_PRODUCTLINE);
        Set<Object> linesIdSet = getIdSet(productlines);
        if (linesIdSet != null && !linesIdSet.isEmpty()) {
            QFilter qFilter = new QFilter("entryentity.productline_p", "in", linesIdSet);
            queryList.add(qFilter);
        }

        DynamicObjectCollection productfamilys = filterInfo.getDynamicObjectCollection(KEY_PRODUCTFAMILY);
        Set<Object> familysIdSet = getIdSet(productfamilys);
        if (familysIdSet != null && !familysIdSet.isEmpty()) {
            QFilter qFilter = new QFilter("entryentity.productfamily_p", "in", familysIdSet);
            queryList.add(qFilter);
        }

        DynamicObjectCollection productseries = filterInfo.getDynamicObjectCollection(KEY_PRODUCTSERIES);
        Set<Object> seriesIdSet = getIdSet(productseries);
        if (seriesIdSet != null && !seriesIdSet.isEmpty()) {
            QFilter qFilter = new QFilter("entryentity.productseries_p", "in", seriesIdSet);
            queryList.add(qFilter);
        }
        DynamicObjectCollection productmodels = filterInfo.getDynamicObjectCollection(KEY_PRODUCTMODEL);
        Set<Object> modelIdSet = getIdSet(productmodels);
        if (modelIdSet != null && !modelIdSet.isEmpty()) {
            queryList.add(new QFilter("entryentity.productmodel_p", "in", modelIdSet));
        }
        DynamicObjectCollection projects = filterInfo.getDynamicObjectCollection(KEY_PROJECT);
        Set<Object> projectIdSet = getIdSet(projects);
        if (projectIdSet != null && !projectIdSet.isEmpty()) {
            queryList.add(new QFilter("entryentity.projectid", "in", projectIdSet));
        }
        return queryList;
    }
    
    
    /**
     * Collects the backup entry ids from the snapshot log whose start date falls within the
     * selected days; if either date is missing, the list is empty.
     */
    private List<Long> getSnapshootIds(ReportQueryParam param){
        FilterInfo filterInfo = param.getFilter();
        Date startdate = filterInfo.getDate(KEY_FASTPHOTOVER_STARTDATE);
        Date enddate = filterInfo.getDate(KEY_FASTPHOTOVER_ENDDATE);
        // Widens the bounds to whole days so that snapshots taken at any time on the start or end
        // day are included.
        startdate = getStartOrEndDate(startdate,false);
        enddate = getStartOrEndDate(enddate,true);
        List<Long> ids = new LinkedList<>();
        if(startdate == null || enddate == null){
            return ids;
        }
        // Only positive bkentryid values are taken, which excludes entries with no backup id.
        DataSet snapshootIdDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "mds_fastphotolog", "entryentity.bkentryid", new QFilter[]{new QFilter("entryentity.bkentryid",">",0L),new QFilter("startdate",">=",startdate),new QFilter("startdate","<=",enddate)}, "");
        
        // One id can appear in several log entries, so duplicates are removed before the id list
        // is built.
        DataSet distinctIdDataSet = snapshootIdDataSet.distinct();
        for(Row row : distinctIdDataSet){
            ids.add(row.getLong("entryentity.bkentryid"));
        }
        distinctIdDataSet.close();
        snapshootIdDataSet.close();
        return ids;
    }
    
    /**
     * Returns a copy of the date moved to the first or last second of its day, in the default time
     * zone; a null date gives null.
     */
    public static Date getStartOrEndDate(Date date,boolean isEnd){
        if(date == null){
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if(isEnd){
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        }
        else{
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }
        return cal.getTime();
    }
    
    /** 根据前端选择的类型分组求和 **/
    public DataSet buildDataAndGroup(DataSet dataSet, List<String> dateList,ReportQueryParam param){
        FilterInfo filterInfo = param.getFilter();
        String showtype = filterInfo.getString(KEY_SHOWTYPE);
        if(dataSet == null || dateList == null) {
            return null;
        }
        if (StringUtils.isEmpty(showtype)) {
            return dataSet;
        }
        List<String> group = getGroupField(showtype);
        // Grouping only keeps the group fields plus the summed date columns, so all other row
        // fields are dropped.
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(group.toArray(new String[0]));
        for (String dateField : dateList) {
            groupbyDataSet = groupbyDataSet.sum(dateField);
        }
        dataSet = groupbyDataSet.finish();
        return dataSet;
    }
    
    /**
     * Every level groups by plan id, version, require type and production org, so totals never
     * merge different snapshots; each level adds its own field and all coarser ones, plus the
     * project.
     */
    private List<String> getGroupField(String showtype) {
        List<String> group = new ArrayList<>(16);
        group.add("planid_str");
        group.add("fcvrnnum");
        group.add("requiretype");
        group.add("prodorg");
        // Field names here are the ones left after formatEntryEntity strips the entry prefix, so
        // they must match those aliases. An unknown show type groups by the four base fields
        // alone.
        if(KEY_MODEL.equals(showtype)) {
            group.add("productmodel_p");
            group.add("productseries_p");
            group.add("productfamily_p");
            group.add("productline_p");
            group.add("projectid");
        } else if(KEY_SERIES.equals(showtype)) {
            group.add("productseries_p");
            group.add("productfamily_p");
            group.add("productline_p");
            group.add("projectid");
        } else if(KEY_FAMILY.equals(showtype)) {
            group.add("productfamily_p");
            group.add("productline_p");
            group.add("projectid");
        } else if(KEY_LINE.equals(showtype)) {
            group.add("productline_p");
            group.add("projectid");
        } else if("material".equals(showtype)) {
            group.add("materialid");

            group.add("configid");
            group.add("auxproperty");
            group.add("productmodel_p");
            group.add("productseries_p");
            group.add("productfamily_p");
            group.add("productline_p");
            group.add("projectid");
        } else if("project".equals(showtype)) {
            group.add("projectid");
        }
        return group;
    }


    /**
     * 构建列<br>
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Adds one quantity column per date in _dateList, nested under a group per year and month,
        // after the columns returned by the base class.
        List<AbstractReportColumn> cols = super.getColumns(columns);

        ReportColumnGroup colg = null;
        List<AbstractReportColumn> children = null;
        ColumnStyle columnStyle = new ColumnStyle();
        columnStyle.setTextAlign("center");
        Set<String> ymSet = new HashSet<>(16);
        if (this._dateList != null && !this._dateList.isEmpty()) {
            for(String date : this._dateList){
                if(StringUtils.isEmpty(date)){
                    continue;
                }
                // The first seven characters of yyyy_MM_dd give yyyy_MM.
                String yearAndMonth = date.substring(0, 7);
                // Because _dateList is sorted, all dates of one month are adjacent, so a new group
                // starts exactly when the month changes and each month gets one group.
                if(!ymSet.contains(yearAndMonth)){
                    // The finished group for the previous month is added before a new one is
                    // started.
                    if (colg != null) {
                        setColumnGroupCaption(colg);
                        cols.add(colg);
                    }
                    colg = new ReportColumnGroup();
                    colg.setFieldKey(yearAndMonth);
                    colg.setCaption(new LocaleString(yearAndMonth));
                    colg.setTextAlign("center");
                    colg.setMerge(false);
                    children = colg.getChildren();
                }
                ReportColumn dateColumn = new ReportColumn();
                dateColumn.setCaption(new LocaleString(date.replaceAll("_","-")));
                dateColumn.setWidth(new LocaleString("100px"));
                // The column key is the raw date string, which must match a field name in the
                // DataSet returned by query.
                dateColumn.setFieldKey(date);
                dateColumn.setFieldType("qty");
                dateColumn.setStyle(columnStyle);
                dateColumn.setHyperlink(false);
                dateColumn.setZeroShow(true);
                if (children != null) {
                    children.add(dateColumn);
                }
                ymSet.add(yearAndMonth);
            }
            // The group for the last month is added here, since the loop only adds a group when
            // the next month begins.
            if (colg != null) {
                setColumnGroupCaption(colg);
                cols.add(colg);
            }
        }
        
        return cols;
    }

    /**
     * A month with a single date column takes that column's dashed date as its caption in place of
     * the year and month.
     */
    private void setColumnGroupCaption(ReportColumnGroup colg) {
        if(colg == null){
            return;
        }
        List<AbstractReportColumn> children = colg.getChildren();
        if(children != null){
            int size = children.size();
            if(size == 1){
                colg.setCaption(children.get(0).getCaption());
            }
        }        
    }

    /**
     * 获取过滤条件中的id集合<br>
     */
    private Set<Object> getIdSet(DynamicObjectCollection dynamicObjectCollection) {
        // Returns the primary keys of the selected objects, or null when nothing is selected.
        if (dynamicObjectCollection != null && !dynamicObjectCollection.isEmpty()) {
            Set<Object> idSet = dynamicObjectCollection.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet());
            return idSet;
        }
        return null;
    }

    /**
     * Always selects the header fields, the entry fields and the fixed quantity slots qty1 to
     * qty150, whatever dates the snapshots hold.
     */
    public Set<String> getSelectFields() {
        Set<String> preparePropertys = new HashSet<>(256);
        preparePropertys.add("id");
        preparePropertys.add("fcvrnnum");
        preparePropertys.add("fcvrnnum.dtype");
        preparePropertys.add("entryentity.material");
        preparePropertys.add("entryentity.configid");
        preparePropertys.add("entryentity.auxproperty");
        preparePropertys.add("entryentity.projectid");
        preparePropertys.add("entryentity.baseunit");
        preparePropertys.add("entryentity.prodorg");
        preparePropertys.add("entryentity.planscope");
        preparePropertys.add("entryentity.productline_p");
        preparePropertys.add("entryentity.productfamily_p");
        preparePropertys.add("entryentity.productseries_p");
        preparePropertys.add("entryentity.productmodel_p");
        preparePropertys.add("entryentity.remark");
        preparePropertys.add("entryentity.requiretypefield");
        for (int i = 1; i <= 150; i++) {
            preparePropertys.add("entryentity.qty" + i);
        }
        return preparePropertys;
    }

    /**
     * Joins the field set with commas; since it is a HashSet, the column order of the query is not
     * fixed.
     */
    private String getSelect() {
        Set<String> preparePropertys = getSelectFields();
        String select = "id";
        if (preparePropertys != null) {
            select = String.join(",", preparePropertys);
        }
        return select;
    }


    /** 拆解平铺分录 **/
    public DataSet formatEntryEntity(DataSet dataSet){
        // The three copies are added before the rename loop reads the field names, so they stay in
        // the selection under their own names.
        dataSet = dataSet.addField("cast (id as String)", "planid_str");
        dataSet = dataSet.addField("entryentity.material", "materialid");
        dataSet = dataSet.addField("fcvrnnum.dtype", "requiretype");
        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        for(int i = 0; i < fieldNames.length; i++){
            String field = fieldNames[i];
            // Entry fields keep their values under short aliases, so entryentity.qty3 is selected
            // as qty3 and entryentity.material as material; other fields keep their names.
            if(field.contains("entryentity.")){
                fieldNames[i] = field + " as " + field.replace("entryentity.", "");
            }
        }
        return dataSet.select(fieldNames);
    }

}
