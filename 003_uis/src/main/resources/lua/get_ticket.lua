-- RedisClient.getTicketsBatchByLua: KEYS = accounts. Returns every ticket the accounts hold
-- (all client types of uis.ticket_account_<account>).
local tickets = {}
for _, account in ipairs(KEYS) do
    for _, ticket in ipairs(redis.call('HVALS', 'uis.ticket_account_' .. account)) do
        tickets[#tickets + 1] = ticket
    end
end
return tickets
