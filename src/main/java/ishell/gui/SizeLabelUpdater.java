/*
 * Writes the content provider's total symbol size into the view's total label. It then lays out
 * the size panel and the view, so a wider number fits.
 */
package ishell.gui;

final class SizeLabelUpdater {
	private ElfSymbolView view;

	SizeLabelUpdater(ElfSymbolView view) {
		this.view = view;
	}

	public final void updateTotalSize(SymbolContentProvider symbolModel) {
		view.totalSizeLabel.setText(String.valueOf(symbolModel.getTotalSize()));
		view.totalSizeLabel.getParent().layout();
		view.totalSizeLabel.getParent().getParent().layout();
	}
}
