package com.ixretia.wasp;

/**
 * This interface provides methods to access main Wasp
 * configuration data.
 * <p/>
 * In case you write some code which uses main Wasp configuration, consider
 * using methods provided by this interface instead of store your own
 * configuration data and provide your own tools to user for their configuration.
 */
public interface PreferencesConfig {
    // configuration constants ---------------------------------------------
    public static final String CONFIGURABLE_TYPE = "preferences";
    public static final String CONFIGURABLE_NAME = "main";
    /**
     * Parser setting name referenced from getDefaultParserSettings().
     */
    public static final String DESCRIPTOR_PARSER_SETTING = "deploymentDescriptor";

    /**
     * Return application directory.
     */
    String getApplicationDirectory();

    /**
     * Set application directory.
     *
     * @see PreferencesConfig#getApplicationDirectory()
     */
    void setApplicationDirectory(String applicationDirectory);

    /**
     * Directory for temporal files.
     */
    String getWorkDirectory();

    /**
     * Set temporal files directory.
     *
     * @see PreferencesConfig#getWorkDirectory()
     */
    void setWorkDirectory(String workDirectory);

    /**
     * This is the context used for accessing the configuration system.
     */
    String getSystemContext();

    /**
     * Set System Context - context used for accessing the configuration system.
     *
     * @see PreferencesConfig#getSystemContext()
     */
    void setSystemContext(String systemContext);

    /**
     * Default encoding style.
     */
    String getDefaultEncodingStyle();

    /**
     * Set default encoding style.
     *
     * @see PreferencesConfig#getDefaultEncodingStyle()
     */
    void setDefaultEncodingStyle(String defaultEncodingStyle);

    /**
     * Default binding style.
     */
    String getDefaultBindingStyle();

    /**
     * Set default binding style.
     *
     * @see PreferencesConfig#getDefaultBindingStyle()
     */
    void setDefaultBindingStyle(String defaultBindingStyle);

    /**
     * WS-I compliance setting.
     */
    Boolean getWsiCompliant();

    /**
     * Set WSI compliance.
     *
     * @see PreferencesConfig#getWsiCompliant()
     */
    void setWsiCompliant(Boolean wsiCompliant);

    /**
     * Default attachment type.
     */
    String getDefaultAttachmentType();

    /**
     * Set whether href in body is used for MIME attachments.
     */
    void setUseHrefInBodyForMime(String useHrefInBodyForMime);

    /**
     * Check whether href in body is used for MIME attachments.
     */
    String getUseHrefInBodyForMime();

    /**
     * Setting whether MTOM/XOP is used.
     */
    void setUseMtomXop(String useMtomXop);

    /**
     * Check whether MTOM/XOP is used.
     */
    String getUseMtomXop();

    /**
     * Set default attachment type.
     */
    void setDefaultAttachmentType(String useRefAsDefaultAttachment);

    /**
     * Default attachment Content-Id domain.
     */
    String getDefaultAttachmentContentIdDomain();

    /**
     * Set default attachment Content-Id domain.
     */
    void setDefaultAttachmentContentIdDomain(String defaultAttachmentContentIdDomain);

    /**
     * XML protocol that will be used by default.
     */
    String getDefaultXMLProtocol();

    /**
     * Set default XML protocol.
     *
     * @see PreferencesConfig#getDefaultXMLProtocol()
     */
    void setDefaultXMLProtocol(String defaultXMLProtocol);

    /**
     * Default instance name.
     */

    String getDefaultInstanceName();

    /**
     * Set default instance name.
     *
     * @see PreferencesConfig#getDefaultInstanceName()
     */
    void setDefaultInstanceName(String defaultInstanceName);

    /**
     * Get default parser settings.
     *
     * @see com.ixretia.wasp.PreferencesConfig.DefaultParserSetting
     * @see #DESCRIPTOR_PARSER_SETTING
     */
    DefaultParserSetting[] getDefaultParserSettings();

    /**
     * Get predefined schemas configuration.
     */
    Schema[] getSchemas();

    /**
     * Default value of useNillable attribute.
     */

    Boolean getDefaultUseNillable();

    /**
     * Set default useNillable.
     *
     * @see PreferencesConfig#getDefaultUseNillable()
     */
    void setDefaultUseNillable(Boolean defaultUseNillable);

    /**
     * Defines parser settings that affects parser construction
     * parameters.
     */
    interface DefaultParserSetting {
        /**
         * Name of this parser setting.
         */
        String getName();

        /**
         * Sets the value returned by getName().
         */
        void setName(String name);

        /**
         * Whether the parser validates.
         */
        Boolean isValidating();

        /**
         * Takes a Boolean wrapper, so null can be stored. isValidating may then return null, and
         * unboxing that throws NullPointerException. The same holds for the other Boolean getters
         * in this interface.
         */
        void setValidating(Boolean validating);

        /**
         * Whether the parser is location aware.
         */
        Boolean isLocationAware();

        /**
         * Sets the value returned by isLocationAware(); null is allowed here as well.
         */
        void setLocationAware(Boolean locationAware);
    }

    /**
     * Predefined schema configuration.
     */
    public interface Schema {

        /**
         * We predefine schema with this namespace.
         */
        String getNamespaceURI();

        /**
         * Plaintext of schema is available on this location.
         */
        String getSchemaLocation();
    }
}
