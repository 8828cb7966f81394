package com.selsaro.youche.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 表格适配器: each list row is a line of cells drawn side by side, with 1 px grid lines between
 * them.
 */
public class TableAdapter extends BaseAdapter {

	private static final int LINE_COLOR = 0xFFDDDDDD;

	private Context context;
	private List<TableRow> table;

	public TableAdapter(Context context, List<TableRow> table) {
		this.context = context;
		this.table = table;
	}

	@Override
	public int getCount() {
		return table == null ? 0 : table.size();
	}

	@Override
	public Object getItem(int position) {
		return table.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new TableRowView(context, table.get(position));
	}

	/**
	 * One row: a horizontal line of cell views on the grid-line colour.
	 */
	class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableRow tableRow) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setBackgroundColor(LINE_COLOR);
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableCell cell = tableRow.getCellValue(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell.width, cell.height);
				params.setMargins(0, 0, 1, 1);
				if (cell.type == TableCell.IMAGE) {
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundColor(Color.WHITE);
					imageView.setImageResource((Integer) cell.value);
					addView(imageView, params);
				} else {
					TextView textView = new TextView(context);
					textView.setBackgroundColor(Color.WHITE);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.DKGRAY);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, cell.textSize);
					textView.setPadding(4, 8, 4, 8);
					textView.setText(String.valueOf(cell.value));
					addView(textView, params);
				}
			}
		}
	}

	/**
	 * 一行: the cells in their order.
	 */
	public static class TableRow {
		private TableCell[] cell;

		public TableRow(TableCell[] cell) {
			this.cell = cell;
		}

		public int getSize() {
			return cell.length;
		}

		public TableCell getCellValue(int index) {
			return cell[index];
		}
	}

	/**
	 * 一格: value is shown as text (STRING) or is a drawable resource id (IMAGE). width and height
	 * are in pixels or a LayoutParams constant (-1 fills the row); textSize is in sp.
	 */
	public static class TableCell {
		public static final int STRING = 0;
		public static final int IMAGE = 1;

		public Object value;
		public int width;
		public int height;
		private int type;
		private int textSize;

		public TableCell(Object value, int width, int height, int type, int textSize) {
			this.value = value;
			this.width = width;
			this.height = height;
			this.type = type;
			this.textSize = textSize;
		}
	}
}
