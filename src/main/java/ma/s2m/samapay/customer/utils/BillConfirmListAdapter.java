/*
 * Shows each chosen bill as one row_bill_confirm row with its number, amount and fee, with no
 * selection and no edit handling. The list passed in is used as it is, and the row count follows
 * its size.
 */
package ma.s2m.samapay.customer.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ProductItem;

import java.util.List;
import java.util.Locale;

import ma.s2m.samapay.customer.R;

/**
 * Read-only list of the bills chosen for payment, shown on the confirmation step.
 */
public class BillConfirmListAdapter extends RecyclerView.Adapter<BillConfirmListAdapter.BillViewHolder> {

    private List<ProductItem> items;

    public BillConfirmListAdapter(List<ProductItem> items) {
        this.items = items;
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bill_confirm, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position) {
        ProductItem item = items.get(position);
        holder.billNumber.setText(item.getSubId());
        // "%,3.02f" gives two decimals with comma grouping in US format, e.g. 1234.5 becomes
        // "1,234.50"; the fee uses the same format after the cast to double.
        holder.amount.setText(String.format(Locale.US, "%,3.02f", item.getTotal()));
        holder.fee.setText(String.format(Locale.US, "%,3.02f", (double) item.getFee()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three text views once per row view, so binding only sets their text.
     */
    static class BillViewHolder extends RecyclerView.ViewHolder {
        TextView billNumber;
        TextView amount;
        TextView fee;

        BillViewHolder(View view) {
            super(view);
            billNumber = view.findViewById(R.id.bill_number);
            amount = view.findViewById(R.id.bill_amount);
            fee = view.findViewById(R.id.bill_fee);
        }
    }
}
