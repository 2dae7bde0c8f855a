package fabrica.session;

/**
 * Connection and session states that SessionManager and ClientSession pass to
 * SessionManager.Listener callbacks, either alone or with an error message.
 */
public enum ConnectionStatus {
	None,
	Online,
	Offline,
	Connecting,
	Error,
	Unauthorized,
	
	Authorized,
	AlreadySignedIn,
	
	WrongVersion, 
	
	Initializing,
	Initialized,
	
	Banned, UpdatingServer, InvalidSession, TimeScaleDifference, HandshakeSuccessfull, HandshakeFailed, Timeout
}
