package cash.app.art.frontend;

/**
 * Capable to provide an {@link Agent}.
 */
public interface AgentProvider {
	/**
	 * Get agent.
	 */
	Agent getAgent();
}
