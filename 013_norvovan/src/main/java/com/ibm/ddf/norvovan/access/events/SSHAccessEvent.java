/*
 * Represents one SSH access attempt. Each constructor stands for one outcome and stores the
 * matching error record, if any, alongside the start and response records. A constructor fixes the
 * outcome twice: as a result bean returned by getResult, and as the ssh-access-result string
 * attribute. Before returning, every constructor joins the result and AccessInfo attributes.
 * getEntities lists the start record, then whichever error records are set, then the response
 * record.
 */
package com.ibm.ddf.norvovan.access.events;

import com.ibm.ddf.norvovan.access.records.ProtocolRespRcvRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessAuthErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessConnErrorRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotAllowedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessNotPriviledgedRecord;
import com.ibm.ddf.norvovan.access.records.ssh.SSHAccessStartRecord;
import com.ibm.ddf.norvovan.common.DDFNorvoVanResult;
import com.ibm.ddf.norvovan.common.access.SSHAccessResultBean;
import com.ibm.ddf.norvovan.common.access.SSHAccessResultBean.SSHAccessResult;

import java.util.LinkedList;
import java.util.List;

import norvovan.base.Attribute;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.EventVisitor;

public class SSHAccessEvent extends Event {
	/**
	 * Fixed by the constructor. It stays in step with the ssh-access-result attribute, because
	 * both are set from the same enum constant.
	 */
	private SSHAccessResultBean result;
	
	SSHAccessStartRecord start;
	
	SSHAccessNotAllowedRecord notAllowed;
	
	SSHAccessNotPriviledgedRecord notPriv;
	
	SSHAccessAuthErrorRecord authError;
	
	SSHAccessConnErrorRecord connError;
	
	ProtocolRespRcvRecord respRcv;
	
	public SSHAccessEvent(SSHAccessStartRecord start,
			ProtocolRespRcvRecord respRcv) {
		this.start = start;

		this.respRcv = respRcv;

		// Example: a start record and a response with no error record give OK, and getEntities
		// returns start, respRcv.
		this.result = new SSHAccessResultBean(SSHAccessResult.OK);

        this.setAttribute(new Attribute("ssh-access-result", SSHAccessResult.OK.toString()));
        joinAttributes("result");
        joinAttributes("AccessInfo");
	}

	/**
	 * Takes notPriv before notAllowed. Both are stored, but the outcome is always SSH_NOT_ALLOWED,
	 * even if only notPriv is non-null.
	 */
	public SSHAccessEvent(SSHAccessStartRecord start,
			SSHAccessNotPriviledgedRecord notPriv,
			SSHAccessNotAllowedRecord notAllowed, ProtocolRespRcvRecord respRcv) {


        this.start = start;
		this.notAllowed = notAllowed;
		this.notPriv = notPriv;
		this.respRcv = respRcv;

		this.result = new SSHAccessResultBean(SSHAccessResult.SSH_NOT_ALLOWED);

        this.setAttribute(new Attribute("ssh-access-result", SSHAccessResult.SSH_NOT_ALLOWED.toString()));
        joinAttributes("result");
        joinAttributes("AccessInfo");
	}
	
	/**
	 * Example: start, authError and respRcv give SSH_AUTH_ERROR and the entity list start,
	 * authError, respRcv.
	 */
	public SSHAccessEvent(SSHAccessStartRecord start,
			SSHAccessAuthErrorRecord authError, ProtocolRespRcvRecord respRcv) {
		this.start = start;
		this.authError = authError;
		this.respRcv = respRcv;

		this.result = new SSHAccessResultBean(SSHAccessResult.SSH_AUTH_ERROR);

        this.setAttribute(new Attribute("ssh-access-result", SSHAccessResult.SSH_AUTH_ERROR.toString()));
        joinAttributes("result");
        joinAttributes("AccessInfo");
	}

	/**
	 * Example: start, connError and respRcv give SSH_CONN_ERROR and the entity list start,
	 * connError, respRcv.
	 */
	public SSHAccessEvent(SSHAccessStartRecord start,
			SSHAccessConnErrorRecord connError, ProtocolRespRcvRecord respRcv) {
		this.start = start;
		this.connError = connError;
		this.respRcv = respRcv;

		this.result = new SSHAccessResultBean(SSHAccessResult.SSH_CONN_ERROR);

        this.setAttribute(new Attribute("ssh-access-result", SSHAccessResult.SSH_CONN_ERROR.toString()));
        joinAttributes("result");
        joinAttributes("AccessInfo");
	}

	public void accept(EventVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public List<Entity> getEntities() {
		LinkedList<Entity> ret = new LinkedList<Entity>();
		ret.add(start);
		// The error records are checked in a fixed order: notAllowed, authError, connError,
		// notPriv. This order differs from the not-allowed constructor's parameter order.
		if (notAllowed != null)
			ret.add(notAllowed);
		if (authError != null)
			ret.add(authError);
		if(connError != null)
			ret.add(connError);
		if(notPriv != null)
			ret.add(notPriv);
		// Added even if null, so the list always ends with the response slot.
		ret.add(respRcv);
		return ret;
	}
	
	@Override
	public String getSymbol() {
		return "ssh_access_protocol";
	}

	/**
	 * Returns the bean chosen by the constructor, widened to its DDFNorvoVanResult supertype.
	 */
	public DDFNorvoVanResult getResult() {
		return result;
	}
	 
}
