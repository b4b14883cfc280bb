package com.elmetor.analytics.framework.sink;

import android.content.Context;
import android.text.TextUtils;

import com.elmetor.analytics.framework.broadcast.ISink;
import com.elmetor.analytics.framework.broadcast.ITrackingItem;
import com.elmetor.analytics.framework.config.Configuration;
import com.elmetor.analytics.framework.exception.InitializationException;
import com.elmetor.analytics.framework.filter.AttributeFilter;
import com.elmetor.analytics.framework.filter.ConditionList;
import com.elmetor.analytics.framework.filter.Conditions;
import com.elmetor.analytics.framework.filter.ContextAttributeFilter;
import com.elmetor.analytics.framework.filter.FilterContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class TelemetrySink implements ISink {

    private static final String TAG = TelemetrySink.class.getSimpleName();

    public static final String HIGH_LEVEL_HIT_TYPE = "Event.Type";

    protected Map<String, String> mKeyMap = new HashMap<>();

    protected Configuration mConfiguration;

    protected final Context mContext;

    protected boolean isIncludeFilter = false;

    private String name;

    protected Conditions conditions;

    private Map<String, String> keyMapScope = new HashMap<>();

    public static final String REGEX_ESCAPE_SEQUENCE = "(\\r\\n|\\r|\\n|\\u0001)";
    private static final String ESCAPE_SEQUENCE_REPLACEMENT = " ";
    public static final String EVENT_TYPE_USER_ATTRIBUTE = "User_Attribute";
    private static final String TYPE = "type";
    private static final String CONDITIONS = "conditions";
    private static final String FILTER = "filter";
    private static final String EXCLUDE = "exclude";
    private static final String INCLUDE = "include";
    private static final String ATTRIBUTE_FILTER = "attributeFilter";
    private static final String ATTRIBUTES_KEYS = "attributes";
    private static final String ATTRIBUTE_FILTER_TYPE = "type";
    private AttributeFilter attributeFilter;

    protected TelemetrySink(Context context, Configuration configuration) throws InitializationException {
        mContext = context;
        try {
            initialize(configuration);
            initializeFilter(configuration.getConfiguration(FILTER));
            FilterContext filterContext = initializeAttributeFilter(configuration.getConfiguration(ATTRIBUTE_FILTER));
            if (null != filterContext) {
                attributeFilter = new ContextAttributeFilter(filterContext);
            }
        } catch (InitializationException ie) {
            InitializationException exception = new InitializationException(ie.getMessage());
            exception.setStackTrace(ie.getStackTrace());
            throw exception;
        }
    }

    private FilterContext initializeAttributeFilter(Configuration configuration) {

        if (null == configuration) {
            return null;
        }

        String filterType = configuration.getString(ATTRIBUTE_FILTER_TYPE);
        List<String> attributes = configuration.getStringList(ATTRIBUTES_KEYS);
        if (!TextUtils.isEmpty(filterType) && null != attributes && attributes.size() > 0) {
            FilterContext filterContext = new FilterContext();
            filterContext.setFilterType(filterType);
            filterContext.setAttributes(new HashSet<>(attributes));
            return filterContext;
        }
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    protected Map<String, String> getKeyMap() {
        return mKeyMap;
    }

    private void initialize(Configuration configuration) throws InitializationException {
        if (configuration == null) {
            throw new NullPointerException("Cannot initialize Telemetry Sink with null configuration.");
        }
        this.mConfiguration = configuration;
        this.mKeyMap = defaultKeyMap();
        this.name = this.mConfiguration.getString("name");
        if (name == null || "".equals(name)) {
            return;
        }
        List<Configuration> keyMap = this.mConfiguration.getConfigurationList("keyMap");
        if (keyMap != null) {
            initializeKeyMap(keyMap);
        }
        Configuration optionsConfig = this.mConfiguration.getConfiguration("options");
        if (optionsConfig != null) {
            initializeOptions(optionsConfig);
        }
    }

    @Override
    public boolean send(ITrackingItem item) {
        Map<String, String> data = item.getData();

        boolean isTypeUserAttribute = EVENT_TYPE_USER_ATTRIBUTE.equals(data.get(HIGH_LEVEL_HIT_TYPE));

        if (!isTypeUserAttribute && !allowData(item.getData())) {
            return false;
        }
        Map<String, String> transformedData = transform(filterAttribute(addDefaultAttributes(data)));

        return isTypeUserAttribute ? sendUserAttribute(transformedData) : post(transformedData);
    }

    @Override
    public boolean sendUserAttribute(Map<String, String> attributes) {

        return userAttribute(attributes);
    }

    protected Map<String, String> transform(Map<String, String> item) {
        Map<String, String> transformedMap = new HashMap<>();
        Iterator<Map.Entry<String, String>> iterator = item.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (getKeyMap().get(entry.getKey()) == null || "".equalsIgnoreCase(getKeyMap().get(entry.getKey()))) {
                transformedMap.put(entry.getKey(), entry.getValue());
            } else {
                transformedMap.put(getKeyMap().get(entry.getKey()), entry.getValue());
            }
        }
        return transformEscapeSequence(transformedMap);
    }

    protected Map<String, String> transformEscapeSequence(Map<String, String> item) {
        Iterator<Map.Entry<String, String>> iterator = item.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String value = entry.getValue();
            value = removeEscapeSequence(value);
            item.put(entry.getKey(), value);
        }
        return item;
    }

    protected String removeEscapeSequence(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.replaceAll(REGEX_ESCAPE_SEQUENCE, ESCAPE_SEQUENCE_REPLACEMENT);
        }
        return value;
    }

    protected void initializeKeyMap(List<Configuration> keys) {
        if (keys != null) {
            for (Configuration configuration : keys) {
                getKeyMap().put(configuration.getString("attributeKey"), configuration.getString("sinkKey"));
                if (!TextUtils.isEmpty(configuration.getString("scope")) && "Hit".equalsIgnoreCase(configuration.getString("scope"))) {
                    keyMapScope.put(configuration.getString("sinkKey"), configuration.getString("attributeKey"));
                }
            }
        }

    }

    private void initializeFilter(Configuration filter) throws InitializationException {
        if (filter != null) {
            List<Configuration> conditionList = filter.getConfigurationList(CONDITIONS);
            if (conditionList != null && conditionList.size() > 0 && filter.getString(TYPE) != null &&
                    !"".equalsIgnoreCase(filter.getString(TYPE)) && (INCLUDE.equalsIgnoreCase(filter.getString(TYPE)) ||
                    EXCLUDE.equalsIgnoreCase(filter.getString(TYPE)))) {

                if (INCLUDE.equalsIgnoreCase(filter.getString(TYPE))) {
                    this.isIncludeFilter = true;
                }
                this.conditions = new ConditionList(filter.getConfigurationList(CONDITIONS));
            }
        }
    }

    public Map<String, String> filterAttribute(Map<String, String> attributes) {
        if (null != attributeFilter) {
            return attributeFilter.filter(attributes);
        }
        return attributes;
    }

    public boolean allowData(Map<String, String> item) {
        if (this.conditions != null) {
            if (this.conditions.matches(item)) {
                if (!this.isIncludeFilter) {
                    return false;
                }
            } else {
                if (this.isIncludeFilter) {
                    return false;
                }
            }
        }
        return true;
    }

    public Map<String, String> getKeyMapScope() {
        return keyMapScope;
    }

    protected Map<String, String> addDefaultAttributes(Map<String, String> attributes) {
        return attributes;
    }

    protected abstract Map<String, String> defaultKeyMap();

    protected abstract void initializeOptions(Configuration options) throws InitializationException;

    protected abstract boolean post(Map<String, String> item);

    protected abstract boolean userAttribute(Map<String, String> item);
}
