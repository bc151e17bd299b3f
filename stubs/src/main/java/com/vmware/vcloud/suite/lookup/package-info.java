/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
@XmlSchema(namespace = "urn:lookup", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.vmware.vcloud.suite.lookup;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
