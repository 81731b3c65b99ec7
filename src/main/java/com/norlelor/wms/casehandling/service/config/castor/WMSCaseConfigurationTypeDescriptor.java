/*
 * Describes WMSCaseConfigurationType to the Castor XML framework so its instances can be
 * marshalled to and unmarshalled from XML. The constructor registers four child elements in
 * sequence order: Header, CustomOperations, CaseConfiguration and TemplateConfiguration. Each
 * element gets an anonymous handler that reads, writes and creates that property on the target
 * object, plus a FieldValidator. Header, CaseConfiguration and TemplateConfiguration are marked
 * required with a minimum of one occurrence, while CustomOperations is nillable. The remaining
 * getters report fixed metadata: the XML name, the described Java class, and unset namespace,
 * identity, access mode and parent descriptor.
 */
package com.norlelor.wms.casehandling.service.config.castor;

/**
 * Class WMSCaseConfigurationTypeDescriptor.
 */
@SuppressWarnings("all")
public class WMSCaseConfigurationTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean elementDefinition;

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WMSCaseConfigurationTypeDescriptor() {
        super();
        // xmlName is the type name later returned by getXMLName, and the false elementDefinition
        // is what isElementDefinition reports.
        xmlName = "WMSCaseConfigurationType";
        elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // With the sequence compositor set, the order of the addFieldDescriptor calls below gives
        // the element order. These three locals are reused for every field, so each block must
        // finish configuring its desc before the next block reassigns it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _header
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.norlelor.wms.casehandling.service.config.castor.Header.class, "_header", "Header", org.exolab.castor.xml.NodeType.Element);
        // Castor uses this handler for the _header field: getValue reads the Header for
        // marshalling, setValue stores an unmarshalled one, and newInstance supplies an empty
        // Header to fill.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                // This cast is outside any try block, so a target of another type raises
                // ClassCastException directly, unlike in setValue.
                WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                return target.getHeader();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // Any failure here, including a wrong target or value type in the casts, is
                // rethrown as IllegalStateException.
                try {
                    WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                    target.setHeader( (com.norlelor.wms.casehandling.service.config.castor.Header) value);
                } catch (Exception ex) {
                    // Only the text of the original exception is kept in the message; the
                    // exception itself is not attached as the cause.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // The parent argument is ignored, and every call returns a new, empty Header.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.norlelor.wms.casehandling.service.config.castor.Header();
            }
        };
        desc.setHandler(handler);
        // Required, together with the minOccurs of 1 set below, means a document lacking a Header
        // element is rejected when validated.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _header
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        // The validator is attached after addFieldDescriptor, on the same desc object that was
        // already registered.
        desc.setValidator(fieldValidator);
        //-- _customOperations
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.norlelor.wms.casehandling.service.config.castor.CustomOperations.class, "_customOperations", "CustomOperations", org.exolab.castor.xml.NodeType.Element);
        // This handler follows the Header pattern, bound to the CustomOperations property and
        // creating an empty CustomOperations on demand.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                return target.getCustomOperations();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                    target.setCustomOperations( (com.norlelor.wms.casehandling.service.config.castor.CustomOperations) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.norlelor.wms.casehandling.service.config.castor.CustomOperations();
            }
        };
        desc.setHandler(handler);
        // CustomOperations is nillable and, unlike the other three elements, is not marked
        // required.
        desc.setNillable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _customOperations
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Unlike the other three validators, this one gets no minOccurs setting.
        desc.setValidator(fieldValidator);
        //-- _caseConfiguration
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.norlelor.wms.casehandling.service.config.castor.CaseConfiguration.class, "_caseConfiguration", "CaseConfiguration", org.exolab.castor.xml.NodeType.Element);
        // This handler follows the same pattern, bound to the CaseConfiguration property.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                return target.getCaseConfiguration();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                    target.setCaseConfiguration( (com.norlelor.wms.casehandling.service.config.castor.CaseConfiguration) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.norlelor.wms.casehandling.service.config.castor.CaseConfiguration();
            }
        };
        desc.setHandler(handler);
        // CaseConfiguration is required, like Header, and its validator below also demands one
        // occurrence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _caseConfiguration
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _templateConfiguration
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.norlelor.wms.casehandling.service.config.castor.TemplateConfiguration.class, "_templateConfiguration", "TemplateConfiguration", org.exolab.castor.xml.NodeType.Element);
        // This handler is for the last element in the sequence and is bound to the
        // TemplateConfiguration property.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                return target.getTemplateConfiguration();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    WMSCaseConfigurationType target = (WMSCaseConfigurationType) object;
                    target.setTemplateConfiguration( (com.norlelor.wms.casehandling.service.config.castor.TemplateConfiguration) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.norlelor.wms.casehandling.service.config.castor.TemplateConfiguration();
            }
        };
        desc.setHandler(handler);
        // TemplateConfiguration is also required, with minOccurs 1 set on its validator below.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _templateConfiguration
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfigurationTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means no access mode is specified for the described class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means no extended descriptor is supplied for this type.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Nothing in this class assigns identity, so this returns null, meaning the type has no
        // identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Class that this descriptor describes.
     */
    public java.lang.Class getJavaClass(
    ) {
        // This is the class whose getters and setters the four handlers in the constructor call.
        return com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfigurationType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // Nothing in this class assigns nsPrefix, so this returns null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        // Nothing in this class assigns nsURI, so this returns null and the type is described
        // without a namespace.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator, so validation of the class goes
        // through this object and the field validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // This returns "WMSCaseConfigurationType", as set in the constructor.
        return xmlName;
    } //-- java.lang.String getXMLName() 

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        // This is always false, because the constructor sets it and nothing else in the class
        // changes it.
        return elementDefinition;
    } //-- boolean isElementDefinition() 

}
