/*
 * Lists the inquiry's bills, each with a check box and an edit button, and keeps the checked
 * positions across view recycling. A check change updates checkedPositions and calls
 * refreshTotals. refreshTotals rebuilds the checked bills in list order through getCheckedItems
 * and sends the amount, the fee and their sum in one onTotalsChanged call. The edit button hands
 * the row's item to onBillEditRequested. Selection is kept by position, so after updateItems the
 * ticks stay on whichever items now sit at those positions.
 */
package ma.s2m.samapay.customer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ProductItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ma.s2m.samapay.customer.R;

/**
 * Bills of the inquiry, each with a check box and an edit button. Checking or unchecking a bill
 * recomputes the checked amount, fee and total to pay and reports them to the totals listener.
 */
public class BillListAdapter extends RecyclerView.Adapter<BillListAdapter.BillViewHolder> {

    /**
     * Receives the totals of the checked bills and the edit requests.
     */
    public interface BillTotalsListener {
        void onCheckedAmountChanged(double totalCheckedAmount);

        void onCheckedFeeChanged(double totalFee);

        void onTotalToPayChanged(double totalToPay);

        void onTotalsChanged(double totalCheckedAmount, double totalFee, double totalToPay);

        void onBillEditRequested(ProductItem item);
    }

    /**
     * Replaced by updateItems; checkedPositions is not cleared when that happens.
     */
    private List<ProductItem> items;
    private Context context;
    /**
     * May stay null; the totals and the edit click then do nothing.
     */
    private BillTotalsListener totalsListener;
    /** Positions of the checked bills; kept when updateItems brings back the edited list. */
    private List<Integer> checkedPositions = new ArrayList<>();

    /**
     * The context is used to inflate each row.
     */
    public BillListAdapter(List<ProductItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setTotalsListener(BillTotalsListener totalsListener) {
        this.totalsListener = totalsListener;
    }

    public void updateItems(List<ProductItem> items) {
        this.items = items;
    }

    /**
     * The checked bills, in list order.
     */
    public ArrayList<ProductItem> getCheckedItems() {
        // Goes through items by index and keeps those whose index is in checkedPositions, so the
        // result follows list order, not the order of ticking; stored positions past the end of
        // the list are never reached.
        ArrayList<ProductItem> checked = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checkedPositions.contains(i))
                checked.add(items.get(i));
        }
        return checked;
    }

    /**
     * Sums amount and fee of the checked bills and reports them with their total.
     */
    public void refreshTotals() {
        // Example: checked bills of 100.00 with fee 2 and 20.00 with fee 1 report 120.00, 3.00 and
        // 123.00; with nothing checked all three are 0.
        double totalCheckedAmount = 0;
        double totalFee = 0;
        for (ProductItem item : getCheckedItems()) {
            totalCheckedAmount = totalCheckedAmount + item.getTotal();
            totalFee = totalFee + item.getFee();
        }
        if (totalsListener != null)
            totalsListener.onTotalsChanged(totalCheckedAmount, totalFee, totalCheckedAmount + totalFee);
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_bill, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BillViewHolder holder, int position) {
        final ProductItem item = items.get(position);
        holder.billNumber.setText(item.getSubId());
        holder.amount.setText(String.format(Locale.US, "%,3.02f", item.getTotal()));
        holder.fee.setText(String.format(Locale.US, "%,3.02f", (double) item.getFee()));

        // A recycled holder still carries the listener of the row it showed before. Without
        // removing it, setChecked would fire that listener, add or remove the other row's position
        // and recompute the totals.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(checkedPositions.contains(position));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read from the holder when the box changes, since the holder may
                // show another row than when it was bound. Boxing to Integer makes remove(Object)
                // delete that value; remove(int) would delete by index.
                Integer pos = holder.getAdapterPosition();
                // The listener fires only on a real change, so a position is added once per tick
                // and removed once per untick.
                if (isChecked)
                    checkedPositions.add(pos);
                else
                    checkedPositions.remove(pos);
                refreshTotals();
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit click also reads the holder's current position, for the same recycling
                // reason.
                if (totalsListener != null)
                    totalsListener.onBillEditRequested(items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's five views so binding does not search the row again.
     */
    static class BillViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView billNumber;
        TextView amount;
        TextView fee;
        ImageView edit;

        BillViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.bill_check);
            billNumber = view.findViewById(R.id.bill_number);
            amount = view.findViewById(R.id.bill_amount);
            fee = view.findViewById(R.id.bill_fee);
            edit = view.findViewById(R.id.bill_edit);
        }
    }
}
