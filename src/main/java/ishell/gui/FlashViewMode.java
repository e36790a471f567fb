/*
 * Plain constants with no data; their ordinals follow the declaration order, with COMPLETED third.
 */
package ishell.gui;

/**
 * Each operation has a waiting and a running state, and COMPLETED is shared.
 */
public enum FlashViewMode {
	FLASH_WAITING, FLASH_RUNNING, COMPLETED,
	WRITE_WAITING, WRITE_RUNNING,
	READ_WAITING, READ_RUNNING
}
