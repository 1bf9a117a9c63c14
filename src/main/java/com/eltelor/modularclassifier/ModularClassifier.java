/*
 * Wraps a loaded Classifier so that a client can send extension role types and concepts as an XML
 * ClassifierSpace, have them classified against it, and get back their inferred parents, children
 * and roles. initClassifier loads the classifier and a ConceptResolution on a background thread
 * and moves the state from loading to ready. classifyConcept reports an error unless that state
 * has been reached. Otherwise it validates the request and registers the role types and concepts
 * under fresh gids through fResolution. It then resolves each concept's defined parents and roles,
 * runs classification, and either converts the results back or reports the equivalence and cycle
 * errors collected by the handlers. Per-request data lives in fields shared by these methods and
 * is emptied in a finally block, and classifyConcept is synchronized so that requests run one at a
 * time.
 */
package com.eltelor.modularclassifier;

import com.eltelor.classifier.Classifier;
import com.eltelor.classifier.CycleErrorHandler;
import com.eltelor.classifier.EqErrorHandler;
import com.eltelor.classifier.LocalClassifierSpace;
import com.eltelor.classifier.ProgressReporter;
import com.eltelor.classifier.SemConcept;
import com.eltelor.classifier.SemRole;
import com.eltelor.mc.types.ClassifierSpace;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.mc.types.ClassifyError;
import com.eltelor.mc.types.Concept;
import com.eltelor.mc.types.ConceptRef;
import com.eltelor.mc.types.CycleError;
import com.eltelor.mc.types.EqError;
import com.eltelor.mc.types.ExtensionRoleType;
import com.eltelor.mc.types.Role;
import com.eltelor.mc.types.RoleModifierEnum;
import com.eltelor.mc.types.RoleRef;
import com.eltelor.mc.types.UnexpectedError;
import com.eltelor.modularclassifier.utils.ClassifierLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.xmlbeans.XmlOptions;

public class ModularClassifier {

	/**
	 * Assigned by the loader thread started in initClassifier.
	 */
	public Classifier fClassifier;
	private ConceptResolution fResolution;
	private Logger fLog;
	/**
	 * Volatile so that a state written by the loader thread is seen by the threads calling
	 * classifyConcept.
	 */
	private volatile int fClassifierState;
	/**
	 * The background loader thread; initClassifier interrupts and joins a live one before starting
	 * the next.
	 */
	private Thread fThread;
	/**
	 * The next gid to hand to an extension concept; it restarts at fResolution's starting concept
	 * gid on each request.
	 */
	private int fUniqueConceptGid;
	/**
	 * The next gid to hand to an extension role type; it restarts at fResolution's starting role
	 * gid on each request.
	 */
	private int fUniqueRoleGid;
	private LocalClassifierSpace fLocalClassifierSpace;
	/**
	 * Maps an Integer gid to its SemConcept for the concepts of the current request only;
	 * createConceptRef uses membership here to choose the extension namespace.
	 */
	private java.util.HashMap fExtensionConceptsToClassify;
	/**
	 * Maps a role gid, as a string, to its ExtensionRoleType for the current request; the finally
	 * block uses it to remove the roles again, and resolveResultConcept uses it to choose a
	 * namespace.
	 */
	private java.util.HashMap fExtensionRoleTypes;
	private String fVersion;	
	/**
	 * Filled by the cycle handler during classification and emptied by clearErrors at the start of
	 * each request.
	 */
	private ArrayList fCycleErrors = new ArrayList();
	private ArrayList fEqErrors = new ArrayList();
	/**
	 * Raised once per handleCycle call, so all errors reported in one call share a cycle id.
	 */
	private int fCycleId;
	
	
	
	public static final int STATE_READY = 2;
	public static final int STATE_LOADING = 1;
	public static final int STATE_IDLE = 0;
	
	
	/**
	 * A new instance starts idle and cannot classify until initClassifier has finished loading.
	 */
	public ModularClassifier( Logger log ) {
		setClassifierState(STATE_IDLE);
		try { 
			fLog = log;
		} catch( Exception e ) {
			fLog.severe( e.toString() );
		}
	}
	
	
	/**
	 * Set by the loader thread from the loader's version; classifyConcept requires each request's
	 * version to equal it exactly.
	 */
	public String getVersion() {
		return fVersion;
	}
	
	public void setVersion(String version) {
		this.fVersion = version;
	}
	
	
	/**
	 * Returns as soon as the loader thread starts, so callers must poll getClassifierState for
	 * STATE_READY. If loading throws, the error is logged and the state stays STATE_LOADING.
	 */
	public synchronized void initClassifier( final ClassifierLoader cl ) throws Exception {
		if ( cl == null ) {
			throw new Exception( "Classifier loader not set, set classifier loader " +
						  "before calling initClassifier" );
		}
		// Waiting for the previous loader to end keeps two threads from writing fClassifier and
		// fResolution at once.
		if ( fThread != null && fThread.isAlive() ) {
			fThread.interrupt();
			fThread.join();
		}
		// Set before the thread starts, so a request arriving during loading is refused at once.
		setClassifierState(STATE_LOADING);
		
		Runnable r = new Runnable() {
			public void run() {
				try {
					fLog.info( "Creating classifier..." );
					fClassifier = cl.loadClassifier();
					fVersion = cl.getVersion();
					// Records each pair of gids the classifier reports as equivalent. It runs
					// during classifyLocalClassifierSpace, while the request's concept map is
					// still filled, so createConceptRef can pick the right namespace.
					EqErrorHandler eqh = new EqErrorHandler() {
						public void handleEq(int gid1, int gid2) {
							try { 
								EqError err = EqError.Factory.newInstance();
								err.setConcept1( createConceptRef(gid1) );
								err.setConcept2( createConceptRef(gid2) );
								fEqErrors.add(err);
							} catch ( Exception e ) {
								throw new RuntimeException( "Error in EqHandler: " + e );
							}
						}
					};
					// Each element of cycleErrors is an Object array holding a SemConcept and an
					// Integer role gid. For example, the first call after clearErrors tags all of
					// its entries with cycle id "1".
					CycleErrorHandler cyc = new CycleErrorHandler() {
						public void handleCycle( ArrayList cycleErrors ) {
							try { 
								fCycleId++;
								Object[] errors = cycleErrors.toArray();
								for ( int i = 0 ; i < errors.length; i++ ) {
									Object[] ce = (Object[]) errors[i];
									SemConcept sconcept = (SemConcept) ce[0];
									Integer roleGid = (Integer) ce[1];
									CycleError err = CycleError.Factory.newInstance();
									err.setConcept( createConceptRef(sconcept) );
									// A role gid of -1 or lower means no role was involved, and it
									// is recorded as the string "-1".
									if ( roleGid.intValue() > -1 ) {
										err.setRole( fResolution.getRoleForGid( Integer.toString(roleGid.intValue()) ) );
									} else {
										err.setRole( "-1" );
									}
									err.setCycleId( Integer.toString(fCycleId) );
									fCycleErrors.add(err);									
								}
							} catch ( Exception e1 ) {
								throw new RuntimeException( "Error in CycleHandler: " + e1 );
							}
						}
					};
					fClassifier.setEqErrorHandler(eqh);
					fClassifier.setCycleErrorHandler( cyc );
					fLog.info( "Classifier created." );
					fLog.info( "Creating ConceptResolution..." );
					// Loaded after the classifier because it is bound to the classifier's schema.
					fResolution = cl.loadConceptResolution();
					fResolution.setSchema( fClassifier.getSchema() );
					fLog.info( "ConceptResolution created." );
					// Ready is set only after the classifier, both handlers and the resolution are
					// in place.
					setClassifierState(ModularClassifier.STATE_READY);
					fLog.info( "Classifier loaded successfully." );
				} catch ( Exception e ) { 
					fLog.severe( e.getMessage() );
					if ( fClassifier != null ) {
						fLog.info( "Classifier being unloaded." );
					}
					System.gc();
				}
				
			}
		};
		
		fThread = new Thread( r );
		fThread.start();
	}
	
	public void setClassifierState( int i ) {
		fClassifierState = i;
	}
	
	public int getClassifierState() {
		return fClassifierState;
	}
	
	/**
	 * Supplies the text for the not-ready messages; a state value other than the three constants
	 * gives null.
	 */
	public String getPrintableClassifierState() {
		String s = null;
		switch ( fClassifierState ) {
			case STATE_IDLE : {
				s = "Loading";
				break;
			}
			case STATE_READY : {
				s = "Ready";
				break;
			}
			case STATE_LOADING : {
				s = "Loading";
				break;
			}
		}
		return s;
	}
	
	/**
	 * Resetting fCycleId makes cycle ids start again at 1 for each request.
	 */
	private void clearErrors() {
		fCycleId = 0;
		fEqErrors.clear();
		fCycleErrors.clear();
	}
	
	/**
	 * Validation failures return before the try block, so the finally cleanup does not run for
	 * them. Any exception after that point is caught and returned as an UnexpectedError on the
	 * response rather than thrown.
	 */
	public synchronized ClassifierSpaceDocument classifyConcept( ClassifierSpace clspace ) throws Exception {
		ClassifierSpaceDocument clspacedoc = ClassifierSpaceDocument.Factory.newInstance();
		ClassifierSpace classifierSpaceResp = null;

		//---------- Check for Validation ----------//
		XmlOptions xo = new XmlOptions();
		ArrayList errs = new ArrayList();
		xo.setErrorListener( errs );
		// For invalid input, the request itself is echoed back as the response space, with the
		// validator's messages joined by CRLF.
		if ( clspace.validate( xo ) == false ) {
			StringBuffer s = new StringBuffer( 1024 );
			classifierSpaceResp = clspace;
			clspacedoc.setClassifierSpace( classifierSpaceResp );
			for( int i = 0 ; i < errs.size() ; i++ ) {
				s.append( errs.get(i) );
				s.append("\r\n");
			}
			UnexpectedError uene = clspacedoc.getClassifierSpace().addNewUnexpectedError();
			uene.setErrorName( "XML Validation Error" );
			uene.setMessage( s.toString() );
			clspacedoc.getClassifierSpace().setHasError(true);
			return clspacedoc;
		}
		
		//---------- Valid -------------------//
		classifierSpaceResp = clspacedoc.addNewClassifierSpace();
		classifierSpaceResp.setVersion( clspace.getVersion() );
		classifierSpaceResp.setNamespaceId( clspace.getNamespaceId() );
		classifierSpaceResp.setExtensionNamespaceId( clspace.getExtensionNamespaceId() );
		classifierSpaceResp.setRefby( clspace.getRefby() );
		
		
		// Both maps are created before the try so the finally block can walk them even when the
		// readiness or version check throws.
		fExtensionConceptsToClassify = new java.util.HashMap( 1000 );
		fExtensionRoleTypes = new java.util.HashMap( 10 );
		try {
			// The classifier must be in the ready state.
			if ( getClassifierState() != ModularClassifier.STATE_READY ) {
				fLog.severe( "The classifier is not ready, current state is: " + getPrintableClassifierState() );
				throw new Exception( "The classifier is not ready, current state is: " + getPrintableClassifierState() );
			}
			// Cleared only after the ready check, so the handlers' lists are emptied right before
			// they can fill again.
			clearErrors();
			
			if ( clspace.getVersion().equals( getVersion() ) == false ) {
				throw new Exception( "Version mismatch: Received version " + clspace.getVersion() + ", expected version is: " + getVersion() );
			}
			
			fLocalClassifierSpace = fClassifier.getLocalSpace();
			// This is a static field, so every SemConcept sees the classifier of the most recent
			// request.
			SemConcept.classifier = fClassifier;
			
			// The response needs to know about the ref by and namespace ids.
			fResolution.setRefBy( classifierSpaceResp.getRefby().toString() );
			fResolution.setExtensionNamespaceID( clspace.getExtensionNamespaceId() );
			
			//--------------- Create the Roles for classify ----------------//
			fResolution.setNamespaceID( clspace.getNamespaceId() );
			// Gids are handed out in order. For example, a starting gid of 500 and three role
			// types gives the keys "500", "501" and "502". This first pass registers every role
			// with fResolution before the second pass adds any to the schema, so a parent or
			// right-identity reference to another role in the same request can be looked up by
			// name.
			fUniqueRoleGid = fResolution.getStartingRoleGID(); //TODO: this is awkward! improve this!
			int firstRole = fUniqueRoleGid; 
			ExtensionRoleType[] roleTypes = clspace.getExtensionRoleTypeArray();
			for( int i = 0 ; i < roleTypes.length; i++ ) {
				Integer role = new Integer( fUniqueRoleGid );
				ExtensionRoleType rt = roleTypes[i];
				fExtensionRoleTypes.put(role.toString(),rt);
				fResolution.addExtensionRoleType( role.toString(), rt.getIdentifier(), rt.getNamespaceId() );
				fUniqueRoleGid++;
			}
			
			// Create ROLETYPEs in the schema
			for( int i = 0 ; i < roleTypes.length; i++ ) {
				// firstRole walks the same gid sequence again, so role type i gets the same gid it
				// was registered under in the first pass.
				Integer role = new Integer( firstRole );
				ExtensionRoleType rt = roleTypes[i];
				RoleRef rightRole = rt.getRightId();
				RoleRef parentRole = rt.getParentRole();
				
				String parentGid = null;
				if ( parentRole != null ) {
					parentGid = fResolution.getGidForRole( fResolution.prependNamespace(parentRole.getNamespaceId(),parentRole.getIdentifier()) );
					fClassifier.getSchema().addRoleType( fResolution.prependNamespace(rt.getNamespaceId(),rt.getIdentifier()), 
					                                                    role.intValue(), Integer.parseInt( parentGid ), 
									    Integer.parseInt( fResolution.getGidForKind(rt.getDomainKind()) ),
						               Integer.parseInt( fResolution.getGidForKind(rt.getRangeKind()) ) );
				} else {
					fClassifier.getSchema().addRoleType( fResolution.prependNamespace(rt.getNamespaceId(),rt.getIdentifier()), 
					                 role.intValue(), 
									Integer.parseInt( fResolution.getGidForKind(rt.getDomainKind()) ),
						               Integer.parseInt( fResolution.getGidForKind(rt.getRangeKind()) ) );
				}
				
				// The right-identity role is resolved by its namespaced name, the same way the
				// parent role is.
				if ( rightRole != null ) {
					parentGid = fResolution.getGidForRole( fResolution.prependNamespace(rightRole.getNamespaceId(),rightRole.getIdentifier()) );
					fClassifier.getSchema().setRightIdentity( role, Integer.parseInt(parentGid) );
				}
				firstRole++;
			}
			
			//--------------- Create the Concepts for classify ----------------//
			Concept[] trrconcepts = clspace.getConceptArray();
			SemConcept con = null;
			// As with roles, every concept is given a gid and placed in the map before any is
			// resolved, so one extension concept may name another as a parent or role value.
			fUniqueConceptGid = fResolution.getStartingConceptGID(); //TODO: this is awkward! improve this!
			SemConcept[] semcon = new SemConcept[trrconcepts.length];
			for( int i = 0 ; i < trrconcepts.length ; i++ ) {
				Concept c = trrconcepts[i];
				Integer gid = new Integer( fUniqueConceptGid );
				fResolution.addExtensionConcept( gid.toString(), c.getIdentifier(), c.getKind(), clspace.getExtensionNamespaceId() );
				con = new SemConcept( gid );
				fExtensionConceptsToClassify.put( gid, con );
				semcon[i] = con;
				fUniqueConceptGid++;
			}
			
			fLog.info( "Creating new concept(s) for classify..." );
			for( int i = 0 ; i < trrconcepts.length ; i++ ) {
				Concept c = trrconcepts[i];
				con = semcon[i];
				resolveExtensionConceptForClassify( con , c );
			}
			fLog.info( "New concept(s) created." );
			// Added to the local space only once every concept's parents and roles have been
			// resolved.
			fLocalClassifierSpace.addConcepts( fExtensionConceptsToClassify );
			
			//--------------- Run the classifier ----------------//
			fLog.info( "Starting Classification..." );
			fClassifier.classifyLocalClassifierSpace( new ProgressReporter() {
				public void beginTask( String taskName, int totalWorkUnits ) {
				}
				public void done() {
				}
				public void subTask( String subTaskName ) {
				}
				public void worked( int workUnits ) {
				}
			} );
			fLog.info( "Classification complete." );
			
			
			//--------------- Are there errors? ----------------//
			ClassifyError ce = null;
			// Equivalence errors take precedence: when there are any, cycle errors are not
			// reported and no concepts are returned.
			if ( fEqErrors.size() > 0 ) {
				ce = ClassifyError.Factory.newInstance();
				ce.setEqErrorArray( (EqError[]) fEqErrors.toArray( new EqError[0] ) );
				classifierSpaceResp.setHasError(true);
				classifierSpaceResp.setClassifyError(ce);
				return clspacedoc;
			}
			if ( fCycleErrors.size() > 0 ) {
				ce = ClassifyError.Factory.newInstance();
				ce.setCycleErrorArray( (CycleError[]) fCycleErrors.toArray( new CycleError[0] ) );
				classifierSpaceResp.setHasError(true);
				classifierSpaceResp.setClassifyError(ce);
				return clspacedoc;				
			}
			
			//--------------- No errors -> set up the results ----------------//
			Map results = fLocalClassifierSpace.getConcepts();
			Concept[] clientConcepts = new Concept[results.size()];
			Iterator iter = results.values().iterator();
			int cnt = 0;
			while ( iter.hasNext() ) {
				SemConcept newc = (SemConcept) iter.next();
				Concept clientsidec = resolveResultConcept( newc );
				clientConcepts[cnt] = clientsidec;
				cnt++;
			}
			classifierSpaceResp.setConceptArray( clientConcepts );
		} catch ( Exception e ) {
			fLog.warning( "Unexpected exception during classification: " + e );
			UnexpectedError ue = UnexpectedError.Factory.newInstance();
			ue.setErrorName( e.getClass().getName() );
			ue.setMessage( e.toString() );
			StackTraceElement[] ste = e.getStackTrace();
			int len = ste.length;
			StringBuffer sb = new StringBuffer(1024);
			for( int i = 0 ; i < len ; i++ ) {
				sb.append( ste[i].toString() );
			}
			ue.setStacktrace( sb.toString() );
			classifierSpaceResp.setUnexpectedError( ue );
			classifierSpaceResp.setHasError(true);
			return clspacedoc;
		} finally {
			//---------------------------------------------------//
			//  Remove LocalClassifierSpace contents and 
			//  classifier schema items for the extension
			//  roles. 
			//---------------------------------------------------//
			ExtensionRoleType[] roleTypes = (ExtensionRoleType[]) fExtensionRoleTypes.values().toArray( new ExtensionRoleType[0] );
			for( int i = 0 ; i < roleTypes.length; i++ ) {
				ExtensionRoleType rt = roleTypes[i];
				String fullRoleName = fResolution.prependNamespace( rt.getNamespaceId(), rt.getIdentifier() );
				fClassifier.getSchema().removeRoleType( Integer.parseInt( fResolution.getGidForRole(fullRoleName) ) );
				fResolution.removeRoleType( fResolution.getGidForRole(fullRoleName), rt.getIdentifier(), rt.getNamespaceId() );
			}
			if ( fClassifier != null ) {
				fClassifier.clearLocalClassifierSpace();
			}
			fExtensionConceptsToClassify.clear();
			fExtensionRoleTypes.clear();
		}
		
		return clspacedoc;
	}
	
	
	
	/**
	 * The kind starts as the concept's own kind, and each parent's kind is checked against the one
	 * before it. For example, with kind A and parents of kinds A then B, the second parent throws.
	 * With no kind and one parent, the parent's kind is taken unchecked. After the loop, the kind
	 * is the last parent's kind.
	 */
	private void resolveExtensionConceptForClassify( SemConcept con, Concept c ) throws Exception {
		boolean isRoot = true;
		try {
			String trrid = c.getIdentifier();
			String tmpkind = c.getKind();
			String kindForValidation = null;
			ConceptRef[] defparents = c.getDefinedParentArray();
			if ( defparents.length > 0 ) {
				isRoot = false;
			}
			for( int i = 0 ; i < defparents.length; i++ ) {
				if ( tmpkind != null ) {
					kindForValidation = tmpkind;
				}
				ConceptRef parent = defparents[i];
				String parentid = fResolution.prependNamespace( parent.getNamespaceId(), parent.getIdentifier() );
				String parentgid = fResolution.getGidForConcept( parentid );
				tmpkind = fResolution.getKindForConceptGid( parentgid );
				
				if ( kindForValidation != null ) {
					if ( kindForValidation.equalsIgnoreCase( tmpkind ) == false ) {
						throw new Exception( "Kind for concept: " + trrid + 
												     " is: " + kindForValidation +  
												     " and does not agree with kind of parent concept: " + defparents[i].getIdentifier() +
												     " which is of kind: " + tmpkind + ". Kinds of parents must be the same." ); 
					}
				}
				// A parent is looked for first in the loaded classifier and then among this
				// request's extension concepts.
				SemConcept sc = fClassifier.getConcept( new Integer( parentgid ) );
				if ( sc == null ) {
					sc = (SemConcept) fExtensionConceptsToClassify.get( new Integer( parentgid ) );
				}
				con.addDefSup( sc );
			}
			con.setPrimitive( c.getPrimitive() );
			con.setKind( Integer.parseInt( fResolution.getGidForKind(tmpkind) ) );
			
			String rolegid = null;
			String rolemodgid = null;
			String rolevaluegid = null;
			SemRole srole = null;
			Role[] trrfuncs = c.getDefinedRoleArray();
			// Thrown only after the kind and primitive flag are set, so a concept with no defined
			// parents still fails the request.
			if ( isRoot == true ) {
				throw new Exception( "Concept: " + trrid + " cannot be classified. Concepts to be classified must have at least one defining parent." );
			}
			
			for( int i = 0 ; i < trrfuncs.length; i++ ) {
				Role trrrole = trrfuncs[i];
				String rolenamefull = fResolution.prependNamespace( trrrole.getNamespaceId(), trrrole.getIdentifier() );
				ConceptRef trrroleval = trrrole.getRoleValue();
				String roleval = fResolution.prependNamespace( trrroleval.getNamespaceId(), trrroleval.getIdentifier() );
				// Each role's modifier, role gid and value gid come from fResolution, using
				// namespaced names.
				rolemodgid = fResolution.getIdForRoleMod( trrrole.getRoleModifier().toString() );
				rolegid = fResolution.getGidForRole( rolenamefull );
				rolevaluegid = fResolution.getGidForConcept( roleval );
				String rolegroupstr = Integer.toString( trrrole.getRoleGroup() );
				
				String roledomain = fResolution.getDomainForRole( rolenamefull );
				// When no kind was established, the domain of the first role becomes the kind.
				// Each role's domain must match the concept's kind and its range must match the
				// value's kind; both comparisons ignore case.
				if ( tmpkind == null ) {
					tmpkind = roledomain;
				}
				if ( tmpkind.equalsIgnoreCase(roledomain) == false ) {
					throw new Exception( "Role: " + trrrole.getIdentifier() + 
										    " has a domain of: " + roledomain +
										    " and may not be used on a concept of kind: " + tmpkind );
				}
				String rolerange = fResolution.getRangeForRole( rolenamefull );
				String kindofcgid = fResolution.getKindForConceptGid( rolevaluegid );
				if ( rolerange.equalsIgnoreCase(kindofcgid) == false ) {
					throw new Exception( "Role: " + trrrole.getIdentifier() + 
										    " has a range of: " + rolerange + 
										    " and may not be used with concept: " + trrrole.getRoleValue().getIdentifier() +
										    " which is of kind: " + fResolution.getKindForConceptGid(rolevaluegid) );
				}
				SemConcept sc = fClassifier.getConcept( new Integer( rolevaluegid ) );
				if ( sc == null ) {
					sc = (SemConcept) fExtensionConceptsToClassify.get( new Integer( rolevaluegid ) );
				}
				// The role group is passed as a string, and the value concept is found the same
				// way as a parent.
				srole = new SemRole( con.gid(), Integer.parseInt( rolegid ), Integer.parseInt(rolemodgid), sc, rolegroupstr );
				con.addDefRole( srole );
			}
		} catch ( Exception e ) {
			throw e;
		}
	}
	
	/**
	 * Converts a classified SemConcept into a response Concept by gid through fResolution.
	 * Inferred and defined parents skip gid 0 and are trimmed to the kept count, so supers with
	 * gids 0, 17 and 23 give two references. Children are not filtered.
	 */
	public Concept resolveResultConcept( SemConcept con ) throws Exception {
		Concept concept = null;
		concept = Concept.Factory.newInstance();
		
		ArrayList parents = null;
		ArrayList funcs = null;
		
		concept.setIdentifier( fResolution.getIdentifierForConceptGid(con.gid().toString()) );
		concept.setPrimitive( con.isPrimitive() );
		concept.setKind( fResolution.getKindForConceptGid(con.gid().toString()) );
		
		parents = con.getDirSups();
		Iterator iter = parents.iterator();
		SemConcept parent = null;
		ConceptRef cr = null;
		ConceptRef[] parentrefs = new ConceptRef[parents.size()];
		int cnt = 0;
		while ( iter.hasNext() ) {
			parent = (SemConcept) iter.next();
			if ( parent.gid().intValue() != 0 ) {
				cr = createConceptRef( parent );
				parentrefs[cnt] = cr;
				cnt++;
			}
		}
		concept.setInferredParentArray( java.util.Arrays.copyOf( parentrefs, cnt ) );
		
		parents = con.getDefSups();
		iter = parents.iterator();
		parent = null;
		cr = null;
		parentrefs = new ConceptRef[parents.size()];
		cnt = 0;
		while ( iter.hasNext() ) {
			parent = (SemConcept) iter.next();
			if ( parent.gid().intValue() != 0 ) {
				cr = createConceptRef( parent );
				parentrefs[cnt] = cr;
				cnt++;
			}
		}
		concept.setDefinedParentArray( java.util.Arrays.copyOf( parentrefs, cnt ) );
		
		
		parents = con.getDirSubs();
		iter = parents.iterator();
		parent = null;
		cr = null;
		parentrefs = new ConceptRef[parents.size()];
		cnt = 0;
		
		while ( iter.hasNext() ) {
			parent = (SemConcept) iter.next();
			cr = createConceptRef( parent );
			parentrefs[cnt] = cr;
			cnt++;
		}
		concept.setInferredChildArray( parentrefs );
		
		
		// Computed roles are renumbered and sorted by group before they are written out.
		funcs = con.getCompRoles();
		reNumberRoleGroups( funcs );
		SemRole role = null;
		Iterator fiter = funcs.iterator();
		while ( fiter.hasNext() ) {
			role = (SemRole) fiter.next();
			Role rfunc = concept.addNewInferredRole();
			// A role whose gid belongs to this request's extension role types takes that type's
			// namespace; every other role takes the base namespace.
			ExtensionRoleType ert = (ExtensionRoleType) fExtensionRoleTypes.get(Integer.toString( role.getId() ));
			if ( ert != null ) {
				rfunc.setNamespaceId(ert.getNamespaceId());
			} else {
				rfunc.setNamespaceId(fResolution.getNamespaceID());
			}
			
			// Any modifier name other than SOME or ALL becomes POSS.
			String idmod = fResolution.getNameForRoleMod( Integer.toString(role.getModifier()) );
			RoleModifierEnum.Enum rmod = null;
			if ( idmod.equals( RoleModifierEnum.SOME.toString() )) {
				rmod = RoleModifierEnum.SOME;
			} else if ( idmod.equals( RoleModifierEnum.ALL.toString() )) {
				rmod = RoleModifierEnum.ALL;
			} else {
				rmod = RoleModifierEnum.POSS;
			}
			rfunc.setRoleModifier( rmod );
			
			rfunc.setIdentifier( fResolution.getRoleForGid( Integer.toString( role.getId() ) ) );
			rfunc.setRoleValue( createConceptRef( role.getValue() ) );
			rfunc.setRoleGroup( role.getRoleGroup() );
		}
		
		// Defined roles keep their group numbers as given and are not renumbered.
		funcs = con.getDefRoles();
		fiter = funcs.iterator();
		while ( fiter.hasNext() ) {
			role = (SemRole) fiter.next();
			Role rfunc = concept.addNewDefinedRole();
			ExtensionRoleType ert = (ExtensionRoleType) fExtensionRoleTypes.get(Integer.toString( role.getId() ));
			if ( ert != null ) {
				rfunc.setNamespaceId(ert.getNamespaceId());
			} else {
				rfunc.setNamespaceId(fResolution.getNamespaceID());
			}
						
			String idmod = fResolution.getNameForRoleMod( Integer.toString(role.getModifier()) );
			RoleModifierEnum.Enum rmod = null;
			if ( idmod.equals( RoleModifierEnum.SOME.toString() )) {
				rmod = RoleModifierEnum.SOME;
			} else if ( idmod.equals( RoleModifierEnum.ALL.toString() )) {
				rmod = RoleModifierEnum.ALL;
			} else {
				rmod = RoleModifierEnum.POSS;
			}
			rfunc.setRoleModifier( rmod );			
			rfunc.setIdentifier( fResolution.getRoleForGid( Integer.toString( role.getId() ) ) );
			rfunc.setRoleValue( createConceptRef( role.getValue() ) );
			rfunc.setRoleGroup( role.getRoleGroup() );
		}
		
		
		return concept;
	}
	
	
	/**
	 * Walks the list in order and gives each role with a group above 0 a new sequential number
	 * whenever its concept id or original group differs from the previous grouped role. For
	 * example, groups (con 5, 1), (5, 1), (5, 2), (7, 1) become 1, 1, 2, 3, while roles in group 0
	 * or below keep their number.
	 */
	private void reNumberRoleGroups( ArrayList funcs ) {
		SemRole role = null;
		int roleCount = 0;
		int rolegroup = 0;
		int lastconid = 0;
		int currentcon = 0;
	
		Iterator fiter = funcs.iterator();
		while ( fiter.hasNext() ) {
			role = (SemRole) fiter.next();
			currentcon = role.getSemConId();
			if ( role.getRoleGroup() > 0 ) {
				
				if ( currentcon != lastconid || role.getRoleGroup() != rolegroup ) {
					roleCount++;					
				}
				rolegroup = role.getRoleGroup();
				role.setRoleGroup( roleCount );
			}
			lastconid = role.getSemConId();
		}
		
		// Collections.sort is stable, so roles with equal groups keep their order. Group-0 roles
		// come first, and the list is sorted in place.
		Collections.sort( funcs, new Comparator() {
				public int compare( Object o1, Object o2 ) {
					SemRole g1 = (SemRole) o1;
					SemRole g2 = (SemRole) o2;
					if ( g1.getRoleGroup() < g2.getRoleGroup() ) {
						return -1;
					} else {
						if ( g1.getRoleGroup() > g2.getRoleGroup() ) {
							return 1;
						}
					}
					return 0;
				}
		   });
	}
	
	private ConceptRef createConceptRef( SemConcept c ) throws Exception {
		return createConceptRef( c.gid().intValue() );
	}
	
	
	/**
	 * The namespace depends on whether the gid is an extension concept of the current request, so
	 * this must run before the finally block clears fExtensionConceptsToClassify.
	 */
	private ConceptRef createConceptRef( int i ) throws Exception {
		Integer gid = new Integer( i );
		ConceptRef cr = ConceptRef.Factory.newInstance();
		if ( fExtensionConceptsToClassify.get(gid) == null ) {
			cr.setNamespaceId( fResolution.getNamespaceID() );
		} else {
			cr.setNamespaceId( fResolution.getExtensionNamespaceID() );
		}
		cr.setIdentifier( fResolution.getIdentifierForConceptGid(gid.toString()) );
		return cr;
	}
	
	/**
	 * Loops forever calling Thread.yield and never constructs a ModularClassifier.
	 */
	public static void main( String[] args  ) {
		try {
			while( true ) {
				Thread.yield();	
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			System.out.println( e );
		}
		
		
	}
}
